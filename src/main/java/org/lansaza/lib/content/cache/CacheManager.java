/*
 * Wraps one android.util.LruCache shared across the process, reached through getInstance or the
 * ContentCache alias. Entries are weighed by Cache.getSize, so the budget is in bytes, and
 * LruCache evicts the least recently used entries once a put pushes the total over it. flush
 * removes only entries whose output has expired, while clear and release drop everything.
 */
package org.lansaza.lib.content.cache;

import android.content.Context;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.lansaza.lib.AppLog;

/**
 * The in-memory cache of content request outputs, by request key. Its budget is an eighth of the
 * memory the app may use; the least recently used entries go first.
 */
public final class CacheManager {

    private static final String TAG = AppLog.tagFor(CacheManager.class);
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built manager to
     * other threads.
     */
    private static volatile CacheManager instance;

    private final LruCache<String, Cache<?>> entries;

    private CacheManager(int maxBytes) {
        entries = new LruCache<String, Cache<?>>(maxBytes) {
            @Override
            protected int sizeOf(@NonNull String key, @NonNull Cache<?> value) {
                // Never below 1, so zero-size entries still count against the budget and LruCache
                // never sees a negative size, which it rejects.
                return Math.max(1, value.getSize());
            }
        };
    }

    /**
     * @return the shared cache, created on first use
     */
    @NonNull
    public static CacheManager getInstance(@NonNull Context context) {
        CacheManager manager = instance;
        if (manager == null) {
            synchronized (CacheManager.class) {
                manager = instance;
                if (manager == null) {
                    long maxMemory = Runtime.getRuntime().maxMemory();
                    // For example, a 256 MB heap gives a 32 MB budget; the min keeps a heap
                    // reported as Long.MAX_VALUE from overflowing int.
                    manager = new CacheManager((int) Math.min(Integer.MAX_VALUE, maxMemory / 8));
                    instance = manager;
                }
            }
        }
        return manager;
    }

    /**
     * @return the entry stored for the key, or null when there is none
     */
    @Nullable
    public Cache<?> get(@NonNull String key) {
        return entries.get(key);
    }

    public void put(@NonNull String key, @NonNull Cache<?> cache) {
        entries.put(key, cache);
    }

    /**
     * Drops the expired entries.
     */
    public void flush() {
        // Iterates a snapshot so that removing inside the loop does not touch the map being
        // walked; the get also marks each entry as recently used.
        for (String key : entries.snapshot().keySet()) {
            Cache<?> cache = entries.get(key);
            if (cache != null && cache.isExpired()) {
                entries.remove(key);
            }
        }
    }

    /**
     * Drops every entry.
     */
    public void clear() {
        AppLog.info(TAG, "Clearing content cache");
        entries.evictAll();
    }

    /**
     * Drops every entry, to give their memory back.
     */
    public void release() {
        // Same effect as clear, including its log line.
        clear();
    }
}
