package cn.cerc.mis.core;

/** Stand-in for the framework's exception for a record that a service could not find. */
public class DataQueryException extends Exception {
    private static final long serialVersionUID = 1L;

    public DataQueryException(String message) {
        super(message);
    }

    public DataQueryException(String format, Object... args) {
        super(String.format(format, args));
    }
}
