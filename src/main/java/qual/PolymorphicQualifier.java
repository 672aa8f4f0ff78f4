/*
 * Meta-annotation for annotation types only; with no @Retention it is absent from runtime
 * reflection.
 */
package qual;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.lang.annotation.Annotation;

/** A qualifier that stands for any qualifier of the given hierarchy. */
@Target(ElementType.ANNOTATION_TYPE)
public @interface PolymorphicQualifier {
    Class<? extends Annotation> value();
}
