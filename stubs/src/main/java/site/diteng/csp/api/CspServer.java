package site.diteng.csp.api;

import cn.cerc.mis.core.Application;

/** Stand-in for the platform's API locator: target(ApiX.class) is the Spring bean implementing ApiX. */
public class CspServer {

    public static <T> T target(Class<T> clazz) {
        return Application.getBean(clazz);
    }
}
