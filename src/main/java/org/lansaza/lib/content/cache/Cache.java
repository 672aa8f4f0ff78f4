/*
 * Base of every cached content output. Subclasses supply the data, its size, whether it expired
 * and whether it is local, while this class records the source key and creation time taken from
 * the builder. CacheManager weighs entries by getSize and drops expired ones, and isStale lets a
 * caller decide whether to load again. Builders use a self-typed parameter so that subclass
 * setters return their own type.
 */
package org.lansaza.lib.content.cache;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.lansaza.lib.content.source.ContentSource;

/**
 * One loaded output of a content request, kept by {@link CacheManager} under the request key,
 * with the time it was made and the error of the load that made it, if any.
 */
public abstract class Cache<T> {

    /**
     * Copied from the builder's source at construction; isStale compares it with the key of the
     * source passed in.
     */
    private final String sourceKey;
    /**
     * Taken from the wall clock when the entry is built.
     */
    private final long timestamp;
    /**
     * The constructor does not set it, so it stays null until setError is called.
     */
    private Exception error;

    protected Cache(@NonNull Builder<?, T> builder) {
        this.sourceKey = builder.source.getKey();
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * @return true when the output can no longer be used, for example a recycled bitmap
     */
    public abstract boolean isExpired();

    /**
     * @return the size the entry counts for in the cache, in bytes or an estimate of them
     */
    public abstract int getSize();

    /**
     * @return true when the output was made from local content
     */
    public abstract boolean isLocal();

    @Nullable
    public abstract T getData();

    /**
     * @return the cached output, null when the load gave none
     */
    @Nullable
    public final T getOutput() {
        // Returns the same value as getData; being final, subclasses cannot make the two differ.
        return getData();
    }

    /**
     * @return the time this entry was made, in milliseconds
     */
    public final long getTimestamp() {
        return timestamp;
    }

    @Nullable
    public Exception getError() {
        return error;
    }

    public void setError(@Nullable Exception error) {
        this.error = error;
    }

    /**
     * Returns true when this entry must be loaded again: it expired, it was made from another
     * source, or the source content changed after it was made.
     */
    public boolean isStale(@NonNull Context context, @NonNull ContentSource<?> source) {
        // Expiry is checked first, and a different source key alone makes the entry stale.
        return isExpired()
                || !source.getKey().equals(sourceKey)
                || source.getSize(context) > timestamp;
    }

    /**
     * B is the concrete builder subclass, which lets self() return it for chained calls.
     */
    public abstract static class Builder<B extends Builder<B, T>, T> {
        private final ContentSource<?> source;

        protected Builder(@NonNull ContentSource<?> source) {
            this.source = source;
        }

        @SuppressWarnings("unchecked")
        protected final B self() {
            // The cast holds as long as each subclass passes itself as B, as the builders in this
            // package do.
            return (B) this;
        }
    }
}
