/*
 * Documented marker for types, fields, methods and constructors; its default CLASS retention hides
 * it from reflection.
 */
package markers;

import annotations.AnnotationMarker;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@AnnotationMarker
@Documented
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface ApiMarker {
}
