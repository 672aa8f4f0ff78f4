package meta;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/** The target that the meta qualifiers name in framework.MetaAnnotation and MetaTargetAnnotation. */
@Target(ElementType.ANNOTATION_TYPE)
public @interface ReturnQualifierTarget {
}
