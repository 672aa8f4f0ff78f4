/*
 * Loads one piece of content through a cache keyed by the request key. A subclass builder collects
 * source keys, load strategy, timing and error listener, and submit turns them into a concrete
 * request and hands it to a RequestManager. fetch and getOutput call load, which reads the entry
 * from CacheManager and decides whether it must be refreshed. Under NEVER_QUEUE it reads the
 * primary source, then the fallback, on the calling thread and writes the result or an error entry
 * back. Under ALWAYS_QUEUE a stale entry is handed back to the queue instead. Subclasses define
 * the cache type, the output type, how an entry is built and how a source is read.
 */
package org.lansaza.lib.content.request;

import android.content.Context;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.lansaza.config.NotificationSettings;
import org.lansaza.lib.AppContext;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.KContext;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.content.cache.Cache;
import org.lansaza.lib.content.cache.CacheManager;
import org.lansaza.lib.content.source.ContentSource;
import org.lansaza.lib.content.source.EmptySource;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.utils.StringUtils;

/**
 * RequestType is the concrete subclass type. readCache uses getCacheClass to accept only entries
 * of CacheType stored under the key.
 */
public abstract class ContentRequest<OutputType, CacheType extends Cache<OutputType>, RequestType extends ContentRequest<OutputType, CacheType, ?>> {

    private static final String logTag = AppLog.tagFor(ContentRequest.class);

    private final String key;
    private final String name;
    /**
     * Never null after construction. When neither source key resolves, it holds the subclass
     * placeholder from createSource.
     */
    private final ContentSource<?> source;
    /**
     * May be null. load tries it only after the primary source produced no entry.
     */
    private final ContentSource<?> fallbackSource;
    private final RequestManager queue;
    private final UpdateFlags params;
    private final int cacheDurationSeconds;
    private final boolean noCache;
    private final boolean loadDisabled;
    private final LoadErrorListener listener;
    private final LoadStrategy loadStrategy;
    private final int maxAgeSeconds;
    private final int refreshIntervalSeconds;
    /**
     * Zero until the first fetch that returns an entry. isCacheStale compares cache timestamps
     * against it, and it is kept per instance, not in the cache.
     */
    private long lastUpdatedTime = 0;

    protected ContentRequest(@NonNull Context context, Builder<?, OutputType, RequestType> builder) {
        this.name = Builder.getKey(builder);
        this.key = Builder.getName(builder);
        this.queue = Builder.getQueue(builder);
        this.params = Builder.getParams(builder);
        this.noCache = Builder.isNoCache(builder);
        this.loadDisabled = Builder.isDisableLoad(builder);
        this.listener = Builder.getListener(builder);
        this.cacheDurationSeconds = Builder.getCacheDuration(builder);
        this.maxAgeSeconds = (Builder.getRefreshInterval(builder) > 0) ? Builder.getRefreshInterval(builder) : getDefaultCacheTtl(context);
        // In preview the refresh interval falls back to the max age
        this.refreshIntervalSeconds = Builder.getCacheTtl(builder) > 0
                ? Builder.getCacheTtl(builder)
                : ((builder.context != null && builder.context.isPreview()) ? this.maxAgeSeconds : getDefaultRefreshInterval(context));
        // A null strategy in the builder falls back to the app-wide default for the builder's
        // KContext.
        this.loadStrategy = (Builder.getLoadStrategy(builder) != null) ? Builder.getLoadStrategy(builder) : AppContext.getInstance().getDefaultLoadStrategy(builder.context);

        ContentSource<?> primarySource = (ContentSource<?>) ContentSource.create(Builder.getPrimarySourceKey(builder), builder.context);
        ContentSource<?> fallbackSource = (ContentSource<?>) ContentSource.create(Builder.getFallbackSourceKey(builder), builder.context);
        // A fallback without a primary is promoted to primary, so the fallback slot is never
        // filled while the primary is empty. With only setFallbackSource("x"), source becomes x
        // and fallbackSource stays null.
        if (primarySource == null) {
            primarySource = fallbackSource;
            fallbackSource = null;
        }
        // Without any resolvable source the request still gets a placeholder, so later calls on
        // source need no null checks.
        this.source = (primarySource != null) ? primarySource : createSource(builder.context);
        this.fallbackSource = fallbackSource;

        // A missing KContext is only logged. Construction continues and the source lookups above
        // received null.
        if (builder.context == null) {
            AppLog.warn(logTag, "Content source with no KContext: " + this);
        }
    }

    @Nullable
    private CacheType readCache(@NonNull Context context) {
        Cache cache = CacheManager.getInstance(context).get(getKey());
        // An entry stored under the same key with another cache class is treated as absent and
        // logged, so it is later overwritten by a fresh load.
        if (getCacheClass().isInstance(cache)) {
            return getCacheClass().cast(cache);
        } else if (cache != null) {
            AppLog.warn(logTag, "Found invalid cache entry for key: " + getKey());
        }
        return null;
    }

    @Nullable
    private ContentSource<?> getFallbackSource() {
        return fallbackSource;
    }

    private boolean isLoadDisabled() {
        return loadDisabled;
    }

    @NonNull
    protected abstract CacheType buildCache(@NonNull ContentSource<?> contentSource, @Nullable OutputType output);

    protected int getDefaultCacheTtl(@NonNull Context context) {
        // Converts the configured milliseconds to whole seconds by integer division. Subclasses
        // may override this to change maxAgeSeconds.
        return (int) NotificationSettings.Companion.getInstance(context).getNetworkRefreshMillis() / 1000;
    }

    protected int getDefaultRefreshInterval(@NonNull Context context) {
        return (int) NotificationSettings.Companion.getInstance(context).getDefaultRefreshMillis() / 1000;
    }

    public final boolean isExpired() {
        return source.isCacheable() || (lastUpdatedTime != 0 && (System.currentTimeMillis() - lastUpdatedTime) > cacheDurationSeconds);
    }

    @NonNull
    protected abstract Class<CacheType> getCacheClass();

    @NonNull
    protected final LoadStrategy getLoadStrategy() {
        return loadStrategy;
    }

    @NonNull
    protected abstract Class<OutputType> getOutputClass();

    @NonNull
    protected abstract EmptySource<?> createSource(@Nullable KContext ctx);

    @NonNull
    protected final ContentSource<?> getSource() {
        return source;
    }

    @Nullable
    public final OutputType getOutput(@NonNull Context context) {
        // Goes through fetch, so reading the output can start a synchronous load and notify the
        // listener. It returns null when no entry exists afterwards.
        final CacheType cache = fetch(context);
        if (cache != null) {
            return cache.getOutput();
        }
        return null;
    }

    /**
     * Same as {@link #getOutput(Context)}.
     */
    @Nullable
    public final OutputType getContent(@NonNull Context context) {
        return getOutput(context);
    }

    @Nullable
    public final CacheType fetch(@NonNull Context context) {
        // Uses the strategy fixed at construction and never forces a load, so a fresh entry is
        // returned without touching the source.
        CacheType loaded = load(context, loadStrategy, false);
        // The listener fires only for an entry that carries an error, including an error entry
        // that still holds old output.
        if (listener != null && loaded != null && loaded.getError() != null) {
            listener.onError(loaded.getError());
        }
        if (loaded != null) {
            // Set for any returned entry, whether it was freshly loaded, an error entry or an
            // unchanged cached one.
            lastUpdatedTime = System.currentTimeMillis();
        }
        return loaded;
    }

    @Override
    public boolean equals(Object obj) {
        // Identity depends only on the key. Two requests with the same key but different sources
        // or output types are equal, and hashCode follows the same key.
        return obj instanceof ContentRequest
                && ((ContentRequest) obj).getKey().equals(getKey());
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    public final String getKey() {
        return key;
    }

    @Nullable
    public final String getName() {
        return name;
    }

    public final String getSourceName() {
        return source.getKey();
    }

    @NonNull
    public final UpdateFlags getParams() {
        return params;
    }

    /**
     * Overrides must combine their own tests with this one. A missing entry always needs a
     * refresh; otherwise the entry judges its own staleness against the current source.
     */
    @CallSuper
    protected boolean needsRefresh(@NonNull Context context, @Nullable CacheType cache) {
        return cache == null || cache.isStale(context, source);
    }

    protected boolean shouldReload(@NonNull Context context) {
        // A request built with setDisableLoad(true) never reloads, whatever the source state.
        if (isLoadDisabled()) {
            return false;
        }

        // When the source is not available, validity alone decides.
        if (!source.isAvailable(context)) {
            return source.isValid(context);
        }

        long modifiedTime = source.getSize(context);

        final long elapsedTime = (System.currentTimeMillis() - modifiedTime) / 1000;
        if (elapsedTime > maxAgeSeconds) {
            return source.isValid(context);
        } else if (source.isRemote() && refreshIntervalSeconds > 0 && elapsedTime <= refreshIntervalSeconds) {
            return false;
        }

        // A local source that has not been loaded yet always reloads.
        if (!source.isRemote() && source.isNotLoaded()) {
            return true;
        }
        if (source.hasCache(context)) {
            return source.isValid(context);
        }
        return false;
    }

    /**
     * Returns the cached entry of this request, or null when there is none.
     */
    @Nullable
    public final CacheType getCache(@NonNull Context context) {
        return readCache(context);
    }

    /**
     * Same as {@link #isCached(Context)}.
     */
    public final boolean isLoaded(@NonNull Context context) {
        return isCached(context);
    }

    public final boolean isCached(@NonNull Context context) {
        // Without a stored entry this still counts as cached under NEVER_QUEUE with an available
        // source, because load can produce the content synchronously on the next call.
        return readCache(context) != null || (loadStrategy == LoadStrategy.NEVER_QUEUE && getSource().isAvailable(context));
    }

    @Override
    public String toString() {
        // Used in the log messages of the constructor and load, so a failing request can be
        // identified by its source, output type, key and strategy.
        return getSource().getKey()
                + "?output=" + getOutputClass().getSimpleName()
                + "&request=" + getKey()
                + "&strategy=" + loadStrategy
                + "&nocache=" + noCache;
    }

    @Nullable
    protected final CacheType load(@NonNull Context context, LoadStrategy strategy, boolean force) {
        CacheType cache = readCache(context);
        // force skips the subclass staleness test entirely.
        boolean needsRefresh = force || needsRefresh(context, cache);

        // noCache forces a source read on every call, but only under NEVER_QUEUE. With a queued
        // strategy noCache alone causes no requeue.
        if ((needsRefresh || noCache) && strategy == LoadStrategy.NEVER_QUEUE) {
            // Holds the last failure. If both sources throw, the fallback's exception is the one
            // recorded.
            Exception exception = null;
            CacheType sourceCache = null;
            if (getSource().isAvailable(context)) {
                try {
                    sourceCache = loadFromSource(context, getSource());
                } catch (Exception e) {
                    exception = e;
                    AppLog.warnWithCause(logTag, "Source available but invalid: " + this, e);
                }
            }
            // The fallback is tried only when the primary was unavailable or threw.
            if (sourceCache == null
                    && getFallbackSource() != null
                    && getFallbackSource().isAvailable(context)) {
                try {
                    sourceCache = loadFromSource(context, getFallbackSource());
                } catch (Exception e) {
                    exception = e;
                    AppLog.warnWithCause(logTag, "Fallback available but invalid: " + getFallbackSource(), e);
                }
            }
            if (sourceCache != null) {
                // When the primary threw and the fallback succeeded, the returned entry still
                // carries the primary's exception, so fetch reports it. A clean primary load
                // stores null and clears any earlier error.
                sourceCache.setError(exception);
                // With noCache the stored entry has null output, while the caller still gets the
                // loaded one. The next call finds no usable content and loads again.
                if (noCache) {
                    // Store an empty entry but still hand back the loaded one
                    CacheType emptyCache = buildCache(getSource(), null);
                    emptyCache.setError(exception);
                    CacheManager.getInstance(context).put(getKey(), emptyCache);
                } else {
                    CacheManager.getInstance(context).put(getKey(), sourceCache);
                }
                return sourceCache;
            } else if (getSource().isAvailable(context)) {
                AppLog.warn(logTag, "Source failed, marking as invalid: " + this);
                sourceCache = buildCache(getSource(), (cache != null) ? cache.getOutput() : null);
                sourceCache.setError(exception);
                CacheManager.getInstance(context).put(getKey(), sourceCache);
                return sourceCache;
            }
        } else if (needsRefresh && loadStrategy == LoadStrategy.ALWAYS_QUEUE) {
            queue.requeue(this);
        }
        // Reached when no synchronous load happened or every source was unavailable. It may be
        // null.
        return cache;
    }

    public final long getCacheTime(@NonNull Context context) {
        CacheType cache = readCache(context);
        // Zero when nothing is cached.
        return (cache != null) ? cache.getTimestamp() : 0;
    }

    @NonNull
    protected abstract CacheType loadFromSource(@NonNull Context context, @NonNull ContentSource<?> contentSource) throws Exception;

    public final boolean isCacheStale(@NonNull Context context) {
        CacheType cache = readCache(context);
        // An entry newer than this instance's last fetch was written by some other load for the
        // same key, so it counts as stale here. With lastUpdatedTime still 0, any entry with a
        // positive timestamp is stale.
        if (cache != null && cache.getTimestamp() > lastUpdatedTime) {
            return true;
        }
        return needsRefresh(context, cache);
    }

    public final boolean isValid(@NonNull Context context) {
        // Returns the same staleness test that load uses, including subclass size checks.
        return needsRefresh(context, readCache(context));
    }

    /**
     * Self-typed fluent builder. B lets every setter return the concrete builder type so subclass
     * setters can be chained after base ones.
     */
    public static abstract class Builder<B extends Builder<B,OutputType,RequestType>, OutputType, RequestType extends ContentRequest<OutputType, ?, ?>> {
        private final RequestManager queue;
        private final String name;
        /**
         * Flags only accumulate through addParams and are never replaced.
         */
        private final UpdateFlags params = new UpdateFlags();
        private String primarySourceKey;
        private String fallbackSourceKey;
        private String key = null;
        protected KContext context = null;
        private LoadStrategy loadStrategy = null;
        private int refreshIntervalSeconds = 0;
        private int cacheTtlSeconds = 0;
        private boolean noCache = false;
        private boolean disableLoad = false;
        /**
         * One day in milliseconds unless setCacheDuration changes it.
         */
        private int cacheDurationMs = 86400000;
        private LoadErrorListener listener = null;

        protected Builder(@NonNull RequestManager _queue, @NonNull String name) {
            this.queue = _queue;
            this.name = name;
        }

        public B setPrimarySource(@Nullable String sourceDescription) {
            // Control characters are stripped before the key reaches ContentSource.create.
            this.primarySourceKey = StringUtils.stripControlChars(sourceDescription);
            return self();
        }

        public B addParams(UpdateFlags flags) {
            this.params.add(flags);
            return self();
        }

        /**
         * Every built request is enqueued. Under ALWAYS_QUEUE it is also requeued when isValid
         * reports that its stored entry needs refreshing.
         */
        public final RequestType submit(@NonNull Context context) {
            final RequestType request = createRequest(context);
            queue.enqueue(request);
            if (request.getLoadStrategy() == LoadStrategy.ALWAYS_QUEUE) {
                if (request.isValid(context)) {
                    queue.requeue(request);
                }
            }
            return request;
        }

        protected abstract RequestType createRequest(@NonNull Context context);

        protected final B self() {
            // Unchecked cast. It holds only while each concrete builder passes its own class as B.
            return (B)this;
        }

        public B setKey(String key) {
            this.key = key;

            return self();
        }

        /**
         * The package-private static readers below are how the request constructors read builder
         * state without public getters.
         */
        static String getFallbackSourceKey(Builder<?, ?, ?> builder) {
            return builder.fallbackSourceKey;
        }

        static RequestManager getQueue(Builder<?, ?, ?> builder) {
            return builder.queue;
        }

        static String getPrimarySourceKey(Builder<?, ?, ?> builder) {
            return builder.primarySourceKey;
        }

        static String getKey(Builder<?, ?, ?> builder) {
            return builder.key;
        }

        static boolean isDisableLoad(Builder<?, ?, ?> builder) {
            return builder.disableLoad;
        }

        static boolean isNoCache(Builder<?, ?, ?> builder) {
            return builder.noCache;
        }

        static int getCacheDuration(Builder<?, ?, ?> builder) {
            return builder.cacheDurationMs;
        }

        static LoadStrategy getLoadStrategy(Builder<?, ?, ?> builder) {
            return builder.loadStrategy;
        }

        static int getRefreshInterval(Builder<?, ?, ?> builder) {
            return builder.cacheTtlSeconds;
        }

        static int getCacheTtl(Builder<?, ?, ?> builder) {
            return builder.refreshIntervalSeconds;
        }

        static LoadErrorListener getListener(Builder<?, ?, ?> builder) {
            return builder.listener;
        }

        static String getName(Builder<?, ?, ?> builder) {
            return builder.name;
        }

        static UpdateFlags getParams(Builder<?, ?, ?> builder) {
            return builder.params;
        }

        public B setDisableLoad(boolean disableLoad) {
            this.disableLoad = disableLoad;

            return self();
        }

        public B setNoCache(boolean noCache) {
            this.noCache = noCache;

            return self();
        }

        /**
         * Milliseconds, unlike the TTL and refresh interval setters, which take seconds.
         */
        public B setCacheDuration(int cacheDurationMs) {
            this.cacheDurationMs = cacheDurationMs;

            return self();
        }

        public B setFallbackSource(@Nullable String sourceDescription) {
            this.fallbackSourceKey = StringUtils.stripControlChars(sourceDescription);
            return self();
        }

        public B setContext(KContext context) {
            this.context = context;

            return self();
        }

        public B setLoadStrategy(LoadStrategy loadStrategy) {
            this.loadStrategy = loadStrategy;

            return self();
        }

        public B setCacheTtl(int ttlSeconds) {
            this.cacheTtlSeconds = ttlSeconds;
            return self();
        }

        public B setRefreshInterval(int refreshInterval) {
            this.refreshIntervalSeconds = refreshInterval;
            return self();
        }

        public B setListener(LoadErrorListener listener) {
            this.listener = listener;
            return self();
        }

        /** Same as {@link #setPrimarySource(String)}. */
        public B withUri(@Nullable String uri) {
            return setPrimarySource(uri);
        }

        /** Same as {@link #setContext(KContext)}. */
        public B withRenderContext(@Nullable KContext context) {
            return setContext(context);
        }

        /** Takes the context of the module when none is set yet. */
        public B withModule(@Nullable RenderModule module) {
            // Does not replace a context that was already set, so call order matters when both
            // setters are used.
            if (context == null && module != null) {
                context = module.getKContext();
            }
            return self();
        }

        /** Same as {@link #setListener(LoadErrorListener)}. */
        public B withListener(@Nullable LoadErrorListener listener) {
            return setListener(listener);
        }

        /** When true the request loads from its source every time, as with {@link #setNoCache(boolean)}. */
        public B withForceUpdate(boolean force) {
            return setNoCache(force);
        }

        /** Same as {@link #addParams(UpdateFlags)}. */
        public B withUpdateFlags(UpdateFlags flags) {
            return addParams(flags);
        }

        /** Same as {@link #setLoadStrategy(LoadStrategy)}. */
        public B withLoadStrategy(LoadStrategy loadStrategy) {
            return setLoadStrategy(loadStrategy);
        }

        /** Same as {@link #submit(Context)}. */
        public final RequestType build(@NonNull Context context) {
            return submit(context);
        }
    }
}
