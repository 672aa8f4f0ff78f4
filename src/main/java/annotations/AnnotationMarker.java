package annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks an annotation type as one of the code's own marker annotations.
 */
@Documented
@Target(ElementType.ANNOTATION_TYPE)
public @interface AnnotationMarker {
}
