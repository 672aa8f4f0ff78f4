/*
 * Declares a documented annotation for type uses and type parameters, kept at runtime and
 * meta-annotated with MetaTargetAnnotation naming NullnessQualifierTarget.
 */
package meta;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import framework.MetaTargetAnnotation;

@Target({ElementType.TYPE_USE,ElementType.TYPE_PARAMETER})
@Documented
@MetaTargetAnnotation(NullnessQualifierTarget.class)
@Retention(RetentionPolicy.RUNTIME)
public @interface NullnessQualifier
{
}
