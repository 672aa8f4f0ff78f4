/*
 * Declares a documented, runtime-retained annotation for type uses and type parameters,
 * meta-annotated with ReturnQualifierTarget. Its single element, value, holds a string array
 * marked with DescriptionAnnotation.
 */
package meta;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import framework.DescriptionAnnotation;
import framework.MetaTargetAnnotation;

@Target({ElementType.TYPE_USE,ElementType.TYPE_PARAMETER})
@Documented
@MetaTargetAnnotation(ReturnQualifierTarget.class)
@Retention(RetentionPolicy.RUNTIME)
public @interface TypeQualifierNicknames
{
    @DescriptionAnnotation
    String[] value();
}
