package annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/** Marks an annotation type as one of the app's markers (markers.ApiMarker). */
@Target(ElementType.ANNOTATION_TYPE)
public @interface AnnotationMarker {
}
