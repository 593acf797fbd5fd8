package cn.cerc.mis.plugins;

import java.util.List;

import cn.cerc.db.core.IHandle;

/**
 * Stand-in for the framework's plugin marker: a Spring bean that extends a form for some corps. A
 * plugin accepts a form when setOwner(form) is true and the corp is in getSupportCorpList() (null: all).
 */
public interface Plugin {

    default boolean accept(Object form, IHandle handle) {
        List<String> corps = getSupportCorpList();
        return setOwner(form) && (corps == null || corps.contains(handle.getCorpNo()));
    }

    /** Takes the form the plugin would serve; false when the plugin does not serve it. */
    default boolean setOwner(Object form) {
        return true;
    }

    /** The corps the plugin serves; null for every corp. */
    default List<String> getSupportCorpList() {
        return null;
    }
}
