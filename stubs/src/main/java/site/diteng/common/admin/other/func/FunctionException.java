// Stand-in for the platform's formula error: a formula that cannot be parsed or evaluated.
package site.diteng.common.admin.other.func;

public class FunctionException extends Exception {

    private static final long serialVersionUID = 1L;

    public FunctionException(String message) {
        super(message);
    }
}
