package org.lansaza.lib;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.Subject;

import org.lansaza.lib.content.request.ContentRequest;
import org.lansaza.lib.content.request.RequestManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Content work runs in two debounced loops. An update checks whether a refresh is needed and
 * queues loads, and a load takes queued URLs and then asks for another update. Non-empty results
 * are pushed to observers on the main thread.
 */
public class ContentUpdater {

    private static final int FAST_DEBOUNCE_MS = 250;
    private static final int DEBOUNCE_MS = 1000;
    private static final int BUFFER_SIZE = 10;
    private static final String TAG = AppLog.tagFor(ContentUpdater.class);
    /**
     * The field is volatile, but the creation check below has no lock, so racing first callers can
     * build separate instances.
     */
    private static volatile ContentUpdater instance;

    private final Subject<UpdateFlags> loadedContent;
    private final Subject<Context> updateRequests;
    private final Subject<Context> loadRequests;

    private Disposable updateDisposable;
    private Disposable loadDisposable;

    private ContentUpdater() {
        // At most BUFFER_SIZE past results are kept for replay. Serialization lets onNext be
        // called from several threads.
        loadedContent = io.reactivex.rxjava3.subjects.ReplaySubject.<UpdateFlags>b9(BUFFER_SIZE).toSerialized();
        updateRequests = io.reactivex.rxjava3.subjects.PublishSubject.<Context>Z8().toSerialized();
        loadRequests = io.reactivex.rxjava3.subjects.PublishSubject.<Context>Z8().toSerialized();
    }

    public static ContentUpdater getInstance() {
        if (instance == null) {
            instance = new ContentUpdater();
        }
        return instance;
    }

    @NonNull
    private Disposable createUpdateSubscription() {
        // Requests arriving within 1000 ms of each other collapse into the last one. The latest
        // request is kept while fetching is still busy.
        return updateRequests.C4(AppSchedulers.updateScheduler())
                .b7(DEBOUNCE_MS, TimeUnit.MILLISECONDS)
                .K7(BackpressureStrategy.LATEST)
                .m4(this::fetchContent)
                .O4(AndroidSchedulers.mainThread())
                .X6(this::emitContent, ContentUpdater::logUpdateError);
    }

    @NonNull
    private Disposable createLoadSubscription() {
        // Loads use a shorter 250 ms debounce than updates.
        return loadRequests.C4(AppSchedulers.loadScheduler())
                .b7(FAST_DEBOUNCE_MS, TimeUnit.MILLISECONDS)
                .K7(BackpressureStrategy.LATEST)
                .m4(this::loadContent)
                .O4(AndroidSchedulers.mainThread())
                .X6(this::emitContent, ContentUpdater::logLoadError);
    }

    private UpdateFlags fetchContent(Context context) throws Throwable {
        if (context == null) {
            AppLog.warn(TAG, "Null context on content update!");
            return UpdateFlags.EMPTY;
        }
        if (RequestManager.needsRefresh(context)) {
            UpdateFlags flags = new UpdateFlags();
            ContentRequest[] contentRequests = RequestManager.loadAll(context, null);
            if (contentRequests.length > 0) {
                for (ContentRequest request : contentRequests) {
                    flags.merge(request.getParams());
                }
                // Loads are only requested when there are requests. Because load calls
                // requestUpdate again, the two loops keep feeding each other until needsRefresh
                // turns false.
                this.requestLoad(context);
            }
            return flags;
        } else {
            return UpdateFlags.EMPTY;
        }
    }

    private static void logUpdateError(Throwable error) throws Throwable {
        AppLog.warnWithCause(TAG, "Failed to update content", error);
    }

    private UpdateFlags loadContent(Context context) throws Throwable {
        if (context == null) {
            AppLog.warn(TAG, "Null context on content update!");
            return UpdateFlags.EMPTY;
        }
        UpdateFlags flags = new UpdateFlags();
        if (RequestManager.hasQueued()) {
            System.currentTimeMillis();
            if (RequestManager.takeUrls(context, flags).length > 0) {
                System.currentTimeMillis();
            }
        }
        // An update is always re-requested after a load, even when no URLs were taken.
        this.requestUpdate(context);
        return flags;
    }

    private static void logLoadError(Throwable error) throws Throwable {
        AppLog.warnWithCause(TAG, "Failed to load content", error);
    }

    private static UpdateFlags mergeContent(List<UpdateFlags> flags) throws Throwable {
        UpdateFlags result = new UpdateFlags();
        for (UpdateFlags f : flags) {
            result.merge(f);
        }
        return result;
    }

    private void emitContent(@Nullable UpdateFlags flags) {
        // Null or empty flags are dropped, so observers only ever see real changes.
        if (flags != null && !flags.isEmpty()) {
            loadedContent.onNext(flags);
        }
    }

    public void requestUpdate(@NonNull Context context) {
        // A subscription ended by an error is rebuilt on the next request.
        if (updateDisposable == null || updateDisposable.isDisposed()) {
            updateDisposable = createUpdateSubscription();
        }
        // The application context is queued rather than the caller's, so that activities are not
        // retained.
        updateRequests.onNext(context.getApplicationContext());
    }

    public void requestLoad(@NonNull Context context) {
        if (loadDisposable == null || loadDisposable.isDisposed()) {
            loadDisposable = createLoadSubscription();
        }
        loadRequests.onNext(context.getApplicationContext());
    }

    /**
     * Results are grouped into windows of `merge` milliseconds and combined into one set of flags
     * per window. For example, with 500, updates at 100 ms and 300 ms produce one merged emission.
     */
    public Observable<UpdateFlags> observeContent(int merge) {
        return loadedContent
                .C4(AppSchedulers.mergeScheduler())
                .R(loadedContent.G1(merge, TimeUnit.MILLISECONDS))
                .a4(flags -> mergeContent(flags))
                .C4(AndroidSchedulers.mainThread());
    }

    public void publishContent(@Nullable UpdateFlags flags) {
        // Empty flags are pushed directly, and emitContent then sends non-empty flags, so every
        // non-null value is published exactly once.
        if (flags != null && flags.isEmpty()) {
            loadedContent.onNext(flags);
        }
        emitContent(flags);
    }
}
