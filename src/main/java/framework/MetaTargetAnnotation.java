/*
 * Same shape as MetaAnnotation; having no Retention, it stays in class files but is invisible to
 * runtime reflection.
 */
package framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.lang.annotation.Annotation;

/** Names the target annotation that a qualifier applies to. */
@Target(ElementType.ANNOTATION_TYPE)
public @interface MetaTargetAnnotation {
    Class<? extends Annotation> value();
}
