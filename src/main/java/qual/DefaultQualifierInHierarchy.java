package qual;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/** The qualifier used for unannotated type uses in its hierarchy. */
@Target(ElementType.ANNOTATION_TYPE)
public @interface DefaultQualifierInHierarchy {
}
