package cn.cerc.db.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the framework's EntityKey: the key fields of an entity; corpNo = true means the first key
 * field holds the handle's corp no (reads are limited to it).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EntityKey {
    String[] fields();

    boolean corpNo() default false;

    CacheLevelEnum cache() default CacheLevelEnum.Disabled;
}
