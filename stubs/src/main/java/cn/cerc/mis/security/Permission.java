package cn.cerc.mis.security;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the framework's permission code of a form, service or method. "" and "users" mean any
 * signed-in user; "guest" means anyone.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface Permission {
    String USERS = "users";
    String GUEST = "guest";

    String value() default USERS;
}
