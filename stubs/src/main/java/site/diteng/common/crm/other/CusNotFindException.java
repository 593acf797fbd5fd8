/** Stand-in for the platform's "customer not found" checked exception. */
package site.diteng.common.crm.other;

public class CusNotFindException extends Exception {
    private static final long serialVersionUID = 1L;

    public CusNotFindException(String cusCode) {
        super(String.format("客户 %s 不存在", cusCode));
    }
}
