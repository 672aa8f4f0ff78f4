/*
 * Marker annotation for methods, parameters and fields, tagged with MetaMarker; without a
 * Retention it defaults to CLASS retention.
 */
package app.meta;

import annotation.MetaMarker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@MetaMarker
@Target({ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD})
public @interface MemberMarker {
}
