package qualifier;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/** A qualifier that is not shown in messages. */
@Target(ElementType.ANNOTATION_TYPE)
public @interface HiddenQualifier {
}
