/*
 * Only the two explicit bound locations exist, for DefaultLocations to list.
 */
package qualifier;

/** The type locations that a qualifier can apply to by default (qualifier.DefaultLocations). */
public enum TypeLocation {
    EXPLICIT_LOWER_BOUND,
    EXPLICIT_UPPER_BOUND
}
