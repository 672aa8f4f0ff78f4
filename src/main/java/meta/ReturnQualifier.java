/*
 * Declares a documented annotation for type uses and type parameters, kept at runtime and
 * meta-annotated with MetaAnnotation naming ReturnQualifierTarget.
 */
package meta;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import framework.MetaAnnotation;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE,ElementType.TYPE_PARAMETER})
@Documented
@MetaAnnotation(ReturnQualifierTarget.class)
public @interface ReturnQualifier
{
}
