/*
 * Mirrors ModifierSpec member for member: a class-retained meta-annotation for annotation types
 * listing modifiers as ModifierKind values or, deprecated, as Modifier values.
 */
package app.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.lang.model.element.Modifier;

/** Indicates a target modifier. */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.ANNOTATION_TYPE)
public @interface ModifierSpecAlt {
    /**
     * Empty by default, so leaving it out names no kinds.
     */
    ModifierKind[] modifier() default {};

    /**
     * @deprecated Use {@link #modifier()} instead.
     */
    @Deprecated
    Modifier[] value() default {};
}
