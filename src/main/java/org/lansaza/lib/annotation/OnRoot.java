package org.lansaza.lib.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an option (an enum constant) as available only, or never, on modules placed on the root
 * layer.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.TYPE, ElementType.METHOD})
public @interface OnRoot {

    /**
     * True when the option is offered only on the root layer, false when never there.
     */
    boolean value();
}
