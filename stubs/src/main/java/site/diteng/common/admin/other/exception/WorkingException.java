/** Stand-in for the platform's WorkingException: a checked business error whose message is shown to the user. */
package site.diteng.common.admin.other.exception;

import cn.cerc.db.core.DataException;

public class WorkingException extends DataException {
    private static final long serialVersionUID = 1L;

    public WorkingException(String message) {
        super(message);
    }
}
