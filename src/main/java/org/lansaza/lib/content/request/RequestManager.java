/*
 * Keeps one process-wide registry of content requests keyed by their key string, plus a FIFO queue
 * of requests awaiting a load. Requests come from the static builder factories and are registered
 * through enqueue. loadAll drops expired requests and groups by ContentSource those that match the
 * update flags or want a reload. It loads each source once and returns the requests of every
 * source that loaded, queueing the ALWAYS_QUEUE ones; takeUrls then drains that queue. The loading
 * flag keeps needsRefresh from reporting work while a collection runs.
 */
package org.lansaza.lib.content.request;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import org.lansaza.lib.AppLog;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.content.source.ContentSource;
import org.lansaza.lib.content.source.LoadOptions;
import org.lansaza.lib.extensions.ContextExtensionsKt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Manager that handles multiple {@link ContentRequest}
 */
public class RequestManager {

    private static final String TAG = AppLog.tagFor(RequestManager.class);
    private static final RequestManager INSTANCE = new RequestManager();

    /**
     * All registered requests; a later request with the same key replaces the earlier one.
     */
    private final ConcurrentHashMap<String, ContentRequest> requestsByKey = new ConcurrentHashMap<>();
    /**
     * Requests waiting for takeUrls. Changes also lock on the queue object, so requeue's
     * remove-then-add and pollQueue cannot interleave.
     */
    private final ConcurrentLinkedQueue<ContentRequest> queue = new ConcurrentLinkedQueue<>();

    /**
     * True only while collectRequests runs; hasPendingLoads returns false during that time.
     */
    private final AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Time of the last hasPendingLoads check; enqueue resets it to 0.
     */
    private final AtomicLong lastUpdated = new AtomicLong(0);

    private RequestManager() {

    }

    @NonNull
    private synchronized ContentRequest[] collectRequests(@NonNull Context ctx, @Nullable UpdateFlags updateFlags) {
        List<ContentRequest> result = new ArrayList<>();
        loading.set(true);
        try {
        HashMap<ContentSource, List<ContentRequest>> groupMap = groupBySource(ctx, updateFlags);
        for (ContentSource source : groupMap.keySet()) {
            try {
                // Options are rebuilt for each source, so every load sees the current online state
                // and may download content that is not stored locally.
                LoadOptions options = new LoadOptions.Builder()
                        .setNetworkAvailable(ContextExtensionsKt.isOnline(ctx))
                        .setDownloadIfNotLocal(true)
                        .build();
                // A non-null result marks the source usable. Requests of a source that returns
                // null or throws IOException are left out, and the remaining sources still
                // proceed.
                if (source.loadWith(ctx, options) != null) {
                    // Source is valid
                    List<ContentRequest> requests = groupMap.get(source);
                    if (requests != null) {
                        for (ContentRequest request : requests) {
                            // Every request of a loaded source is returned whatever its strategy;
                            // only ALWAYS_QUEUE ones are also put on the queue for takeUrls.
                            if (request.getLoadStrategy() == LoadStrategy.ALWAYS_QUEUE) {
                                requeue(request);
                            }
                            result.add(request);
                        }
                    }
                }
            } catch (IOException e) {
                AppLog.warnWithCause(TAG, "Unable to download source", e);
            }
        }
        } finally {
            // Runs even if an unchecked exception escapes, so loading is always reset.
            loading.set(false);
        }
        return result.toArray(new ContentRequest[0]);
    }

    @NonNull
    private HashMap<ContentSource, List<ContentRequest>> groupBySource(@NonNull Context ctx, @Nullable UpdateFlags updateFlags) {
        HashMap<ContentSource, List<ContentRequest>> map = new HashMap<>();
        List<String> unrequest = new ArrayList<>();
        // Expired keys are gathered here and removed after the loop rather than during it.
        for (ContentRequest request : requestsByKey.values()) {
            if (request.isExpired()) {
                unrequest.add(request.getKey());
            } else {
                // A request is picked when its params share any flag with updateFlags or when it
                // asks to reload itself. Grouping by ContentSource, which relies on its equals and
                // hashCode, lets several requests share one source load.
                if (request.getParams().containsAny(updateFlags) || request.shouldReload(ctx)) {
                    ContentSource key = request.getSource();
                    if (!map.containsKey(key)) {
                        key.getKey();
                        map.put(key, new ArrayList<>());
                    }
                    List<ContentRequest> sourceRequests = map.get(key);
                    if (sourceRequests != null) {
                        sourceRequests.add(request);
                    }
                }
            }
        }
        for (String key : unrequest) {
            AppLog.info(TAG, "Removing content from queue, not available anymore: " + key);
            requestsByKey.remove(key);
        }
        return map;
    }

    private boolean hasPendingLoads(@NonNull Context ctx) {
        // Reports no pending work while collectRequests is running, so callers see nothing to do
        // until that collection ends.
        if (loading.get()) {
            return false;
        }
        lastUpdated.set(System.currentTimeMillis());
        // Stops at the first request that wants a reload.
        for (ContentRequest request : requestsByKey.values()) {
            if (request.shouldReload(ctx)) {
                return true;
            }
        }
        return false;
    }

    @WorkerThread
    public static boolean needsRefresh(@NonNull Context ctx) {
        return INSTANCE.hasPendingLoads(ctx);
    }

    @androidx.annotation.AnyThread
    public static boolean hasQueued() {
        return !INSTANCE.queue.isEmpty();
    }

    private ContentRequest pollQueue() {
        // Uses the same lock as requeue.
        synchronized (queue) {
            return queue.poll();
        }
    }

    public static String[] getContentUrls(@NonNull Context ctx, @NonNull String uriOrKey, Boolean immediate) {
        return INSTANCE.findUrls(ctx, uriOrKey, immediate);
    }

    @NonNull
    private String[] findUrls(@NonNull Context ctx, @NonNull String uriOrKey, Boolean immediate) {
        List<String> result = new ArrayList<>();

        // Matches on the request name, not its key. Each match is loaded directly with
        // NEVER_QUEUE, and only requests whose load returns non-null contribute their key.
        for (ContentRequest request : requestsByKey.values()) {
            if (uriOrKey.equals(request.getName())
                    && request.load(ctx, LoadStrategy.NEVER_QUEUE, immediate) != null) {
                result.add(request.getKey());
            }
        }

        return result.toArray(new String[0]);
    }

    @NonNull
    private String[] takeUnqueued(@NonNull Context ctx, @Nullable UpdateFlags updates) {
        List<String> result = new ArrayList<>();

        // Drains the queue in FIFO order until it is empty or a request fails isValid. That
        // request has already been polled, so it is dropped, while later ones stay queued.
        ContentRequest contentRequest = pollQueue();
        while (contentRequest != null && contentRequest.isValid(ctx)) {
            if (contentRequest.load(ctx, LoadStrategy.NEVER_QUEUE, false) != null) {
                result.add(contentRequest.getKey());
                // Params of each successful load are added to updates so the caller can see what
                // changed.
                if (updates != null) {
                    updates.add(contentRequest.getParams());
                }
            }
            contentRequest = pollQueue();
        }

        return result.toArray(new String[0]);
    }

    @WorkerThread
    @NonNull
    public static String[] takeUrls(@NonNull Context ctx, @Nullable UpdateFlags updates) {
        return INSTANCE.takeUnqueued(ctx, updates);
    }

    @WorkerThread
    @NonNull
    public static ContentRequest[] loadAll(@NonNull Context ctx, @Nullable UpdateFlags updates) {
        return INSTANCE.collectRequests(ctx, updates);
    }

    @androidx.annotation.MainThread
    @NonNull
    public static BitmapRequest.Builder bitmapBuilder(@NonNull String uri) {
        // Keys are the uri plus a type suffix; for example, "news" becomes "news/type:bitmap", so
        // one uri can hold separate requests for each output type.
        return new BitmapRequest.Builder(INSTANCE, uri + "/type:bitmap");
    }

    @androidx.annotation.MainThread
    @NonNull
    public static GifDrawableRequest.Builder gifDrawBuilder(@NonNull String uri) {
        return new GifDrawableRequest.Builder(INSTANCE, uri + "/type:gifdraw");
    }

    @androidx.annotation.MainThread
    @NonNull
    public static GifMetaDataRequest.Builder gifMetaBuilder(@NonNull String uri) {
        return new GifMetaDataRequest.Builder(INSTANCE, uri + "/type:gifmeta");
    }

    @androidx.annotation.MainThread
    @NonNull
    public static GifTextureRequest.Builder gifTextBuilder(@NonNull String uri) {
        return new GifTextureRequest.Builder(INSTANCE, uri + "/type:giftex");
    }

    @androidx.annotation.MainThread
    @NonNull
    public static JsonRequest.JsonBuilder jsonBuilder(@NonNull String uri) {
        return new JsonRequest.JsonBuilder(INSTANCE, uri + "/type:json");
    }

    @androidx.annotation.MainThread
    @NonNull
    public static JsoupRequest.Builder jsoupBuilder(@NonNull String uri) {
        return new JsoupRequest.Builder(INSTANCE, uri + "/type:jsoup");
    }

    @androidx.annotation.MainThread
    @NonNull
    public static PaletteRequest.PaletteBuilder paletteBuilder(@NonNull String uri) {
        return new PaletteRequest.PaletteBuilder(INSTANCE, uri + "/type:palette");
    }

    @androidx.annotation.MainThread
    @NonNull
    public static FeedRequest.FeedBuilder rssBuilder(@NonNull String uri) {
        return new FeedRequest.FeedBuilder(INSTANCE, uri + "/type:rss");
    }

    @androidx.annotation.MainThread
    @NonNull
    public static TextRequest.TextBuilder regexpBuilder(@NonNull String uri) {
        return new TextRequest.TextBuilder(INSTANCE, uri + "/type:regexp");
    }

    @androidx.annotation.MainThread
    @NonNull
    public static HtmlRequest.Builder textBuilder(@NonNull String uri) {
        return new HtmlRequest.Builder(INSTANCE, uri + "/type:text");
    }

    @androidx.annotation.MainThread
    @NonNull
    public static LinkRequest.Builder urlBuilder(@NonNull String uri) {
        return new LinkRequest.Builder(INSTANCE, uri + "/type:url");
    }

    @androidx.annotation.MainThread
    @NonNull
    public static XPathRequest.Builder xpathBuilder(@NonNull String uri) {
        return new XPathRequest.Builder(INSTANCE, uri + "/type:xpath");
    }

    /** Same as {@link #textBuilder(String)}. */
    @NonNull
    public static HtmlRequest.Builder newWebTextRequest(@NonNull String uri) {
        return textBuilder(uri);
    }

    /** Same as {@link #regexpBuilder(String)}. */
    @NonNull
    public static TextRequest.TextBuilder newTextRequest(@NonNull String uri) {
        return regexpBuilder(uri);
    }

    /** Same as {@link #xpathBuilder(String)}. */
    @NonNull
    public static XPathRequest.Builder newXPathRequest(@NonNull String uri) {
        return xpathBuilder(uri);
    }

    /** Same as {@link #jsonBuilder(String)}. */
    @NonNull
    public static JsonRequest.JsonBuilder newJsonRequest(@NonNull String uri) {
        return jsonBuilder(uri);
    }

    /** Same as {@link #urlBuilder(String)}. */
    @NonNull
    public static LinkRequest.Builder newUrlRequest(@NonNull String uri) {
        return urlBuilder(uri);
    }

    /** Same as {@link #rssBuilder(String)}. */
    @NonNull
    public static FeedRequest.FeedBuilder newFeedRequest(@NonNull String uri) {
        return rssBuilder(uri);
    }

    /** Same as {@link #jsoupBuilder(String)}. */
    @NonNull
    public static JsoupRequest.Builder newJsoupRequest(@NonNull String uri) {
        return jsoupBuilder(uri);
    }

    void enqueue(ContentRequest request) {
        // The same key overwrites an existing entry, and registering resets lastUpdated to 0.
        requestsByKey.put(request.getKey(), request);
        lastUpdated.set(0L);
    }

    void requeue(ContentRequest contentRequest) {
        synchronized (queue) {
            // Removing first moves an already queued request to the tail instead of listing it
            // twice.
            if (queue.contains(contentRequest)) {
                queue.remove(contentRequest);
            }
            queue.add(contentRequest);
        }
    }
}
