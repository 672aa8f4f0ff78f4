/*
 * Source-only annotation whose empty Target makes it applicable to no declaration or type use. It
 * is flagged HiddenQualifier, lists no parent qualifiers, and is Documented.
 */
package app.typeuse;

import qualifier.HiddenQualifier;
import qualifier.ParentQualifiers;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@ParentQualifiers({})
@HiddenQualifier
@Documented
@Retention(RetentionPolicy.SOURCE)
@Target({})
public @interface UntargetedMarker {
}
