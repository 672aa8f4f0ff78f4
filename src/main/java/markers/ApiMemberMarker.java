package markers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

import markers.ApiMarker;

/**
 * Composed annotation that carries {@link ApiMarker} and targets types,
 * fields, methods, and constructors.
 */
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD, ElementType.CONSTRUCTOR})
@ApiMarker
public @interface ApiMemberMarker {
}
