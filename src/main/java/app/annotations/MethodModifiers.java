/*
 * Defines a marker annotation for methods, kept in class files but not retained for runtime
 * reflection.
 */
package app.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The ModifierSpec meta-annotation below ties it to the public, private, static and final modifier
 * kinds.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
@ModifierSpec(
        modifier = {
                ModifierKind.PUBLIC,
                ModifierKind.PRIVATE,
                ModifierKind.STATIC,
                ModifierKind.FINAL
        }
)
public @interface MethodModifiers {
}
