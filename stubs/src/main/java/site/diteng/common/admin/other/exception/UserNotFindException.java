/** Stand-in for the platform's "user not found" checked exception. */
package site.diteng.common.admin.other.exception;

import cn.cerc.db.core.DataException;

public class UserNotFindException extends DataException {
    private static final long serialVersionUID = 1L;

    public UserNotFindException(String userCode) {
        super(String.format("用户 %s 不存在", userCode));
    }
}
