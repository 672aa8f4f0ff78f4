/*
 * Type-use qualifier, retained at runtime, that sits below TypeUseItem; as the default of its
 * hierarchy, it applies to types written without a qualifier.
 */
package typeuse;

import qual.DefaultQualifierInHierarchy;
import qual.SubtypeOf;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@SubtypeOf(TypeUseItem.class)
@DefaultQualifierInHierarchy
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
public @interface TypeUseContainer {
}
