/*
 * Applies only to annotation types and, with no @Retention given, is kept in class files but not
 * readable at run time.
 */
package qualifier;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.lang.annotation.Annotation;

/** The qualifiers that a type-use qualifier is a subtype of; none for a top qualifier. */
@Target(ElementType.ANNOTATION_TYPE)
public @interface ParentQualifiers {
    Class<? extends Annotation>[] value();
}
