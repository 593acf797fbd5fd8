package cn.cerc.mis.client;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.springframework.util.ClassUtils;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.mis.core.Application;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.other.MemoryBuffer;
import site.diteng.common.admin.other.RemoteToken;

/**
 * Stand-in for the framework's service call: "SvrX.method" names the Spring bean whose class is SvrX
 * and its method. callLocal checks the method's @DataValidate fields, runs it, and keeps dataIn and
 * dataOut; an exception becomes a failed dataOut carrying its message. The sign constants are shared,
 * so every call returns a new sign holding that call's result.
 */
public class ServiceSign {
    private static final String EXPORT_BUFFER = "serviceExport";
    private final String id;
    private DataSet dataIn;
    private DataSet dataOut;
    private String corpNo;
    private String userCode;
    private String exportKey;

    public ServiceSign(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public DataSet dataIn() {
        return dataIn;
    }

    public DataSet dataOut() {
        return dataOut;
    }

    public boolean isOk() {
        return dataOut != null && dataOut.state() > 0;
    }

    public boolean isFail() {
        return !isOk();
    }

    /** Returns this sign when the call succeeded, else throws its message. */
    public ServiceSign isOkElseThrow() throws ServiceExecuteException {
        if (isFail()) {
            throw new ServiceExecuteException(message());
        }
        return this;
    }

    /** Returns dataOut when the call succeeded, else throws its message. */
    public DataSet elseThrow() throws ServiceExecuteException {
        return isOkElseThrow().dataOut();
    }

    public String message() {
        return dataOut == null ? null : dataOut.message();
    }

    public ServiceSign callLocal(IHandle handle) {
        return callLocal(handle, new DataRow());
    }

    public ServiceSign callLocal(IHandle handle, DataRow headIn) {
        DataSet input = new DataSet();
        if (headIn != null) {
            input.head().copyValues(headIn);
        }
        return callLocal(handle, input);
    }

    public ServiceSign callLocal(IHandle handle, DataSet dataIn) {
        ServiceSign result = new ServiceSign(id);
        result.dataIn = dataIn == null ? new DataSet() : dataIn;
        result.corpNo = handle.getCorpNo();
        result.userCode = handle.getUserCode();
        result.dataOut = run(handle, result.dataIn);
        return result;
    }

    /** Runs the call for the token's corp. */
    public ServiceSign callRemote(RemoteToken token) {
        return callLocal(token, new DataRow());
    }

    public ServiceSign callRemote(RemoteToken token, DataRow headIn) {
        return callLocal(token, headIn);
    }

    public ServiceSign callRemote(RemoteToken token, DataSet dataIn) {
        return callLocal(token, dataIn);
    }

    /**
     * A key under which this call (service id and dataIn as it is now) is remembered, so an export
     * can run the same search again: see callExport.
     */
    public String getExportKey() {
        if (exportKey == null) {
            exportKey = UUID.randomUUID().toString().replace("-", "");
        }
        try (MemoryBuffer buff = new MemoryBuffer(EXPORT_BUFFER, userCode, exportKey)) {
            buff.setValue("service", id);
            buff.setValue("corpNo", corpNo);
            buff.setValue("dataIn", dataIn == null ? "" : dataIn.json());
        }
        return exportKey;
    }

    /**
     * Runs again the call remembered under exportKey (see getExportKey). Fails when the key is unknown
     * or was made for another service or corp.
     */
    public static ServiceSign callExport(IHandle handle, String service, String exportKey) {
        ServiceSign sign = new ServiceSign(service);
        try (MemoryBuffer buff = new MemoryBuffer(EXPORT_BUFFER, handle.getUserCode(), exportKey)) {
            if (!buff.hasValue("service") || !buff.getString("service").equals(service)
                    || !buff.getString("corpNo").equals(handle.getCorpNo())) {
                sign.dataIn = new DataSet();
                sign.dataOut = new DataSet();
                sign.dataOut.setState(0);
                sign.dataOut.setMessage("export key not found: " + exportKey);
                return sign;
            }
            DataSet dataIn = new DataSet();
            if (buff.hasValue("dataIn")) {
                dataIn.setJson(buff.getString("dataIn"));
            }
            return sign.callLocal(handle, dataIn);
        }
    }

    private DataSet run(IHandle handle, DataSet input) {
        try {
            int dot = id.indexOf('.');
            if (dot < 0) {
                throw new ServiceExecuteException("service id without method: " + id);
            }
            String serviceName = id.substring(0, dot);
            String methodName = id.substring(dot + 1);
            Object bean = Application.getBeanBySimpleName(serviceName);
            if (bean == null) {
                throw new ServiceExecuteException("service not found: " + serviceName);
            }
            if (bean instanceof IHandle target) {
                target.setSession(handle.getSession());
            }
            Method method = findMethod(bean, methodName);
            if (method == null) {
                throw new ServiceExecuteException("service method not found: " + id);
            }
            Object arg;
            if (method.getParameterTypes()[1] == DataRow.class) {
                arg = input.head();
            } else {
                arg = input;
            }
            validate(method, input.head());
            Object value;
            try {
                value = method.invoke(bean, handle, arg);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (!declared(method, cause)) {
                    // Not one of the method's own exceptions: a fault worth a trace in the log.
                    System.err.println("service " + id + " failed:");
                    cause.printStackTrace();
                }
                throw cause;
            }
            return toDataOut(value);
        } catch (Throwable e) {
            DataSet failed = new DataSet();
            failed.setState(0);
            String message = e.getMessage();
            failed.setMessage(message == null ? e.getClass().getSimpleName() : message);
            return failed;
        }
    }

    private static boolean declared(Method method, Throwable e) {
        for (Class<?> type : method.getExceptionTypes()) {
            if (type.isInstance(e)) {
                return true;
            }
        }
        return false;
    }

    private static DataSet toDataOut(Object value) {
        if (value instanceof DataSet ds) {
            // the cursor stays where the service left it; one left past the rows (after a full
            // fetch pass) goes to the first row, as after a transfer
            if (ds.current() == null)
                ds.first();
            return ds;
        }
        DataSet ds = new DataSet();
        if (value instanceof Boolean ok) {
            ds.setState(ok ? 1 : 0);
        } else if (value == null) {
            ds.setState(0);
            ds.setMessage("service returned no result");
        } else {
            ds.setState(1);
        }
        return ds;
    }

    private static Method findMethod(Object bean, String name) {
        Class<?> clazz = ClassUtils.getUserClass(bean.getClass());
        Method found = null;
        for (Method method : clazz.getMethods()) {
            if (!method.getName().equals(name) || Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 2 || !params[0].isAssignableFrom(IHandle.class)) {
                continue;
            }
            if (params[1] == DataRow.class || params[1] == DataSet.class) {
                // Prefer the declared (non-bridge) method.
                if (found == null || found.isBridge()) {
                    found = method;
                }
            }
        }
        if (found != null) {
            found.setAccessible(true);
        }
        return found;
    }

    private static void validate(Method method, DataRow head) throws DataValidateException {
        for (DataValidate item : method.getAnnotationsByType(DataValidate.class)) {
            if (!head.hasValue(item.value())) {
                String name = item.name().isEmpty() ? item.value() : item.name();
                String message = item.message().isEmpty() ? name + "不允许为空！" : String.format(item.message(), name);
                throw new DataValidateException(message);
            }
        }
    }

    /** Prints the sign constants for the service methods of a class (for the sign classes). */
    public static void buildSourceCode(Class<?> clazz) {
        String name = clazz.getSimpleName();
        List<String> lines = new ArrayList<>();
        lines.add(String.format("public static class %s {", name));
        for (Method method : clazz.getMethods()) {
            Class<?>[] params = method.getParameterTypes();
            if (params.length == 2 && params[0] == IHandle.class
                    && (params[1] == DataRow.class || params[1] == DataSet.class)) {
                lines.add(String.format("    public static final ServiceSign %s = new ServiceSign(\"%s.%s\");",
                        method.getName(), name, method.getName()));
            }
        }
        lines.add("}");
        lines.forEach(System.out::println);
    }
}
