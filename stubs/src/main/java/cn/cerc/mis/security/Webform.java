package cn.cerc.mis.security;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Stand-in for the framework's menu entry of a form: its module, title, menu group and menu id. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Webform {
    String module();

    String name();

    MenuGroupEnum group() default MenuGroupEnum.日常操作;

    int id() default 0;
}
