/*
 * Documented marker annotation, itself deprecated, usable only on type declarations.
 */
package markers;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Deprecated
@Documented
@Target(ElementType.TYPE)
public @interface DeprecatedTypeMarker {
}
