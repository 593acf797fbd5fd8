package cn.cerc.mis.plugins;

import cn.cerc.db.core.IHandle;

/**
 * Stand-in for the framework's plugin marker: a Spring bean that extends a form for some corps. By
 * default a plugin accepts every form and corp.
 */
public interface Plugin {

    default boolean accept(Object form, IHandle handle) {
        return true;
    }
}
