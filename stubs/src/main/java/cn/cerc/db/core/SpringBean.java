package cn.cerc.db.core;

import cn.cerc.mis.core.Application;

/** Stand-in for the framework's SpringBean: looks a bean up in the application's Spring context. */
public class SpringBean {

    public static <T> T get(Class<T> clazz) {
        return Application.getBean(clazz);
    }
}
