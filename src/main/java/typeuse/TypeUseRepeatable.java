/*
 * Polymorphic qualifier in the TypeUseItem hierarchy: at each use it stands for whichever
 * qualifier the context supplies; retained at runtime.
 */
package typeuse;

import qual.PolymorphicQualifier;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@PolymorphicQualifier(TypeUseItem.class)
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
public @interface TypeUseRepeatable {
}
