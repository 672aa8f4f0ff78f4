/*
 * Defines a class-retained meta-annotation, placeable only on annotation types, that lists
 * modifiers as ModifierKind values or through the deprecated javax.lang.model Modifier array.
 */
package app.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.lang.model.element.Modifier;

/**
 * Indicates a target modifier.
 *
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.ANNOTATION_TYPE)
public @interface ModifierSpec {
    /**
     * Defaults to an empty array, so an annotation that omits it names no modifier kinds.
     */
    ModifierKind[] modifier() default {};

    /**
     * @deprecated Use {@link #modifier()} instead.
     */
    @Deprecated
    Modifier[] value() default {};
}
