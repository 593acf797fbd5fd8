package cn.cerc.mis.core;

import cn.cerc.db.core.DataException;

/** Stand-in for the framework's exception for invalid service input. */
public class DataValidateException extends DataException {
    private static final long serialVersionUID = 1L;

    public DataValidateException(String message) {
        super(message);
    }

    /** Throws a DataValidateException with message when condition is true. */
    public static void stopRun(String message, boolean condition) throws DataValidateException {
        if (condition) {
            throw new DataValidateException(message);
        }
    }
}
