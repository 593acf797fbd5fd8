package cn.cerc.mis.client;

/** Stand-in for the framework's exception for a service call that failed. */
public class ServiceExecuteException extends cn.cerc.db.core.DataException {
    private static final long serialVersionUID = 1L;

    public ServiceExecuteException(String message) {
        super(message);
    }
}
