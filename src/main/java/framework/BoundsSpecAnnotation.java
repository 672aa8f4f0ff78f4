/*
 * Applies only to annotation types and requires a BoundKind array, which may list both constants.
 */
package framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/** The kinds of bounds that a qualifier applies to. */
@Target(ElementType.ANNOTATION_TYPE)
public @interface BoundsSpecAnnotation {
    BoundKind[] value();
}
