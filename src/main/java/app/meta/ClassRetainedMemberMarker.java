/*
 * Marker annotation for methods, parameters and fields, tagged with MetaMarker. Its CLASS
 * retention keeps it in class files but not visible to reflection at run time.
 */
package app.meta;

import annotation.MetaMarker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@MetaMarker
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD})
public @interface ClassRetainedMemberMarker {
}
