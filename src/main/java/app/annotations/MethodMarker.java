package app.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Indicates an element to which this annotation applies is a method.
 *
 */
@Documented
@Target(ElementType.METHOD)
public @interface MethodMarker {
}
