package annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/** Marks an annotation type as a member marker (app.meta). */
@Target(ElementType.ANNOTATION_TYPE)
public @interface MetaMarker {
}
