package cn.cerc.mis.plugins;

import java.util.ArrayList;
import java.util.List;

import cn.cerc.db.core.IHandle;
import cn.cerc.mis.core.Application;

/**
 * Stand-in for the framework's plugin lookup: the beans implementing a plugin interface that accept
 * the form.
 */
public class PluginFactory {

    public static <T extends Plugin> List<T> getPlugins(IHandle form, Class<T> clazz) {
        List<T> result = new ArrayList<>();
        for (T item : Application.getContext().getBeansOfType(clazz).values()) {
            if (item.accept(form, form)) {
                if (item instanceof IHandle target) {
                    target.setSession(form.getSession());
                }
                result.add(item);
            }
        }
        return result;
    }

    /** True when some plugin bean implements the interface and accepts the form. */
    public static boolean enabled(IHandle form, Class<? extends Plugin> clazz) {
        return !getPlugins(form, clazz).isEmpty();
    }
}
