package app.annotations;

/** Modifiers specification for use with {@link app.annotations.ModifierSpec}. */
public enum ModifierKind {
    /** A modifier of public .*/
    PUBLIC,
    /** A modifier of protected.*/
    PROTECTED,
    /** A modifier of private. */
    PRIVATE,
    /** A modifier of abstract. */
    ABSTRACT,
    /** A modifier of default.*/
    DEFAULT,
    /** A modifier of static. */
    STATIC,
    /** A modifier of final. */
    FINAL,
    /** A modifier of transient. */
    TRANSIENT,
    /** A modifier of volatile. */
    VOLATILE,
    /** A modifier of synchronized.*/
    SYNCHRONIZED,
    /** A modifier of native. */
    NATIVE,
    /** A modifier of strictfp. */
    STRICTFP
}
