package org.lansaza.lib.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.lansaza.lib.KEnvType;

/**
 * Marks an option (an enum constant) as available only in the given environments.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.TYPE, ElementType.METHOD})
public @interface Env {

    /**
     * The environments where the option is offered.
     */
    KEnvType[] value();
}
