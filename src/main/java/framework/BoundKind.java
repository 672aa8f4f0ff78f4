/*
 * Two constants naming which explicit bound of a type is meant.
 */
package framework;

/** The bounds of a type that a qualifier can apply to (framework.BoundsSpecAnnotation). */
public enum BoundKind {
    EXPLICIT_LOWER_BOUND,
    EXPLICIT_UPPER_BOUND
}
