package cn.cerc.mis.core;

import java.beans.Introspector;

import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.util.ClassUtils;

import cn.cerc.db.core.IHandle;

/**
 * Stand-in for the framework's application holder: keeps the Spring context (scanning the project
 * and the stand-in packages) and hands out beans, giving them the caller's session when they are
 * handles.
 */
public class Application {
    public static final String[] PACKAGES = { "com.sytenix", "cn.cerc", "site.diteng" };
    private static ApplicationContext context;

    /** The context; created on first use when the host has not set one. */
    public static synchronized ApplicationContext getContext() {
        if (context == null) {
            context = new AnnotationConfigApplicationContext(PACKAGES);
        }
        return context;
    }

    public static synchronized void setContext(ApplicationContext applicationContext) {
        context = applicationContext;
    }

    public static <T> T getBean(Class<T> clazz) {
        return getContext().getBean(clazz);
    }

    public static <T> T getBean(IHandle handle, Class<T> clazz) {
        T bean = getBean(clazz);
        if (bean instanceof IHandle target && handle != null) {
            target.setSession(handle.getSession());
        }
        return bean;
    }

    /** The bean whose class simple name is simpleName, or null when there is none. */
    public static Object getBeanBySimpleName(String simpleName) {
        ApplicationContext ctx = getContext();
        String beanName = Introspector.decapitalize(simpleName);
        if (ctx.containsBean(beanName)) {
            Class<?> type = ctx.getType(beanName);
            if (type != null && ClassUtils.getUserClass(type).getSimpleName().equals(simpleName)) {
                return ctx.getBean(beanName);
            }
        }
        for (String name : ctx.getBeanDefinitionNames()) {
            Class<?> type;
            try {
                type = ctx.getType(name);
            } catch (NoSuchBeanDefinitionException e) {
                continue;
            }
            if (type != null && ClassUtils.getUserClass(type).getSimpleName().equals(simpleName)) {
                return ctx.getBean(name);
            }
        }
        return null;
    }

    /** The bean name Spring gives a scanned class: its decapitalized simple name. */
    public static String beanNameOf(Class<?> clazz) {
        return Introspector.decapitalize(clazz.getSimpleName());
    }
}
