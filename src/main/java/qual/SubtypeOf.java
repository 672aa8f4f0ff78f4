/*
 * Meta-annotation for annotation types; lacking @Retention, reflection cannot see it at run time.
 */
package qual;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.lang.annotation.Annotation;

/** The qualifiers that a type-use qualifier is a subtype of. */
@Target(ElementType.ANNOTATION_TYPE)
public @interface SubtypeOf {
    Class<? extends Annotation>[] value();
}
