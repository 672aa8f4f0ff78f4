/*
 * A static alias for CacheManager.getInstance; both methods return the same shared manager.
 */
package org.lansaza.lib.content.cache;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * The content cache under the name the services use: the shared {@link CacheManager}.
 */
public final class ContentCache {

    /**
     * Private, so the class is used only through its static methods.
     */
    private ContentCache() {
    }

    /**
     * @return the shared content cache
     */
    @NonNull
    public static CacheManager getInstance(@NonNull Context context) {
        return CacheManager.getInstance(context);
    }

    /**
     * Same as {@link #getInstance(Context)}.
     */
    @NonNull
    public static CacheManager get(@NonNull Context context) {
        return getInstance(context);
    }
}
