package framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/** Marks an annotation element as descriptive text. */
@Target(ElementType.METHOD)
public @interface DescriptionAnnotation {
}
