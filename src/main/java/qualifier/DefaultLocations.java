/*
 * Meta-annotation for annotation types; value may list several TypeLocation entries.
 */
package qualifier;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/** The type locations where a qualifier applies by default. */
@Target(ElementType.ANNOTATION_TYPE)
public @interface DefaultLocations {
    TypeLocation[] value();
}
