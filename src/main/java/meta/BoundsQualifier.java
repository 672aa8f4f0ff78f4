/*
 * Declares a runtime-retained, documented annotation for type uses and type parameters. It carries
 * a MetaTargetAnnotation naming TypeQualifierNicknames and a BoundsSpecAnnotation listing explicit
 * lower and upper bounds.
 */
package meta;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import framework.BoundKind;
import framework.BoundsSpecAnnotation;
import framework.MetaTargetAnnotation;

@Target({ElementType.TYPE_USE,ElementType.TYPE_PARAMETER})
@Documented
@MetaTargetAnnotation(TypeQualifierNicknames.class)
@BoundsSpecAnnotation({BoundKind.EXPLICIT_LOWER_BOUND,BoundKind.EXPLICIT_UPPER_BOUND})
@Retention(RetentionPolicy.RUNTIME)
public @interface BoundsQualifier
{
}
