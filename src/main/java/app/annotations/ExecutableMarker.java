package app.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Indicates an element to which this annotation applies is an executable
 * element: either a method or constructor.
 *
 */
@Documented
@Target({ElementType.CONSTRUCTOR, ElementType.METHOD})
public @interface ExecutableMarker {
}
