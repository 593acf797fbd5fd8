package cn.cerc.mis.core;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.springframework.util.ClassUtils;

import cn.cerc.db.core.SessionHolder;
import cn.cerc.mis.security.Webform;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * Stand-in for the framework's web form base: holds the request, response and session the host gives
 * it, and runs the public method named by the url (callDefault), rendering the IPage it returns.
 */
public abstract class AbstractForm extends SessionHolder {
    private HttpServletRequest request;
    private HttpServletResponse response;
    private String name;

    public HttpServletRequest getRequest() {
        return request;
    }

    public void setRequest(HttpServletRequest request) {
        this.request = request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public void setResponse(HttpServletResponse response) {
        this.response = response;
    }

    /** The device that sent the request (phone or pc), as kept in the session. */
    public AppClient getClient() {
        return new AppClient(getSession());
    }

    public boolean isPhone() {
        return getClient().isPhone();
    }

    /** The form id: the class simple name, as used in urls ("/forms/FrmX"). */
    public String getId() {
        return ClassUtils.getUserClass(getClass()).getSimpleName();
    }

    /** The Spring bean name of the form (decapitalized class simple name). */
    public String getBeanName() {
        return Application.beanNameOf(ClassUtils.getUserClass(getClass()));
    }

    /** The title: the one set by setName, else the @Webform name, else the id. */
    public String getName() {
        if (name != null) {
            return name;
        }
        Webform webform = ClassUtils.getUserClass(getClass()).getAnnotation(Webform.class);
        if (webform != null && !webform.name().isEmpty()) {
            return webform.name();
        }
        return getId();
    }

    public void setName(String name) {
        this.name = name;
    }

    /** A super user is one granted every permission ("*") in the session. */
    public boolean isSuperUser() {
        return getSession() != null && getSession().getPermissions().contains("*");
    }

    /** Default page of a form; forms override it. */
    public IPage execute() throws Exception {
        return null;
    }

    /** Entry point of the host: runs the function named by the url. */
    public String _call(String funcCode) throws Exception {
        return callDefault(funcCode);
    }

    /**
     * Runs the public no-argument method named funcCode ("execute" when empty); on a phone a method
     * named funcCode + "_phone" is preferred when the form has one. An IPage result is executed (it
     * writes the answer); a null result means the method wrote the response itself.
     */
    public String callDefault(String funcCode) throws Exception {
        String func = (funcCode == null || funcCode.isEmpty()) ? "execute" : funcCode;
        Method method = null;
        if (isPhone()) {
            method = findMethod(func + "_phone");
        }
        if (method == null) {
            method = findMethod(func);
        }
        if (method == null) {
            throw new NoSuchMethodException(String.format("%s.%s not found", getId(), func));
        }
        Object result;
        try {
            result = method.invoke(this);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof Exception ex) {
                throw ex;
            }
            if (cause instanceof Error err) {
                throw err;
            }
            throw e;
        }
        if (result instanceof IPage page) {
            return page.execute();
        }
        if (result instanceof String text) {
            return text;
        }
        return null;
    }

    private Method findMethod(String name) {
        try {
            Method method = getClass().getMethod(name);
            if (Modifier.isStatic(method.getModifiers())) {
                return null;
            }
            return method;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
