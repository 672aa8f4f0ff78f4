/*
 * Annotation for type uses and type parameters with no parent qualifiers. Its DefaultLocations
 * names the explicit lower-bound and upper-bound locations, and Documented puts it in generated
 * docs.
 */
package app.typeuse;

import qualifier.DefaultLocations;
import qualifier.ParentQualifiers;
import qualifier.TypeLocation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@ParentQualifiers({})
@DefaultLocations({TypeLocation.EXPLICIT_LOWER_BOUND, TypeLocation.EXPLICIT_UPPER_BOUND})
@Documented
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
public @interface ExplicitBounds {
}
