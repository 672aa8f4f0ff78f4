/*
 * Runtime-visible annotation whose cache element chooses a CacheType, HASH_MAP unless set.
 */
package app.view;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Cache {
    CacheType cache() default CacheType.HASH_MAP;
}
