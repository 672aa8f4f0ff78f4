/*
 * Runs preset loads and saves for the editor session through one Rx pipeline. Each request is
 * pushed onto requestSubject. Its prepare step runs on the Android main thread and publishes a
 * transient state such as LOADING, SAVING or BG_SAVING. Its execute step then runs on the worker
 * scheduler, and the final state goes to a BehaviorSubject that callers read through observeState.
 * Because observeOn delivers items one at a time, executes never overlap. The manager also
 * subscribes to its own state stream to keep lastSource, dirty and the save timestamps, which
 * reloadPreset, isOutdated and savePreset use to decide what to queue.
 */
package org.lansaza.lib.editor;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.documentfile.provider.DocumentFile;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import org.lansaza.config.AppSettings;
import org.lansaza.lib.AppContext;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.AppSchedulers;
import org.lansaza.lib.ContentLoader;
import org.lansaza.lib.FontManager;
import org.lansaza.lib.KContext;
import org.lansaza.lib.ForwardingKContext;
import org.lansaza.lib.KFile;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.caching.KFileCache;
import org.lansaza.lib.content.request.RequestManager;
import org.lansaza.lib.extensions.DocumentFilesKt;
import org.lansaza.lib.render.Preset;
import org.lansaza.lib.render.PresetException;
import org.lansaza.lib.render.PresetExporter;
import org.lansaza.api.preset.PresetInfo;
import org.lansaza.lib.render.PresetSerializer;
import org.lansaza.lib.utils.DebugInfoCollector;
import org.lansaza.lib.utils.FileUtils;
import org.lansaza.storage.SpaceStorage;

/**
 * A convenience class to load {@link Preset}
 */
public class EditorPresetManager {

    private static final String TAG = AppLog.tagFor(EditorPresetManager.class);

    /**
     * Set from context.getApplicationContext() in the constructor, so this process-wide singleton
     * keeps no reference to the caller's context.
     */
    @NonNull
    private final Context appContext;

    /**
     * Created on the first getInstance call and reused after that.
     */
    @SuppressLint("StaticFieldLeak")
    private static EditorPresetManager instance = null;

    /**
     * A BehaviorSubject replays the latest state to each new subscriber. It is serialized because
     * onNext is called from the main thread in prepareRequest, from the worker thread through the
     * ioDisposable subscriber, and from resetState.
     */
    @NonNull
    private final Subject<EditorPresetState> stateSubject = BehaviorSubject.<EditorPresetState>create().toSerialized();

    /**
     * Subscription to the request pipeline; disposing it stops every request queued afterwards
     * from being prepared or executed.
     */
    @NonNull
    private final Disposable ioDisposable;

    /**
     * A PublishSubject buffers nothing, so only requests enqueued while the constructor's
     * subscription is live are processed. It is serialized so enqueue can be called from any
     * thread.
     */
    @NonNull
    private final Subject<EditorIoRequest> requestSubject = PublishSubject.<EditorIoRequest>create().toSerialized();

    /**
     * The manager's own subscription to stateSubject; it feeds onStateChanged.
     */
    @NonNull
    private final Disposable stateDisposable;

    /**
     * Variant name of the screen whose preset was last loaded. reloadPreset treats any mismatch,
     * including null after clearRestorePoints, as a screen change.
     */
    private String lastSource = null;
    /**
     * True when the loaded preset came from a restore point, a stream marked as restore, or a
     * blank preset, so isOutdated reports it until a PRESET_SAVED state clears it.
     */
    private boolean dirty = false;
    /**
     * Time of the last load or manual save; isOutdated compares it with the root module's
     * lastModified.
     */
    private long lastSaveTime = 0;
    /**
     * Time of the last load or autosave; savePreset skips non-forced restore saves when nothing
     * has been modified since then.
     */
    private long lastAutoSaveTime = 0;

    /**
     * The context argument only matters on the first call; later calls return the existing
     * instance and ignore it.
     */
    public static EditorPresetManager getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new EditorPresetManager(context);
        }
        return instance;
    }

    /**
     * Looks up the EditorInstance on every call instead of caching it, so each request is built
     * against whatever EditorInstance.getInstance returns at that moment.
     */
    private EditorInstance getSession() {
        return EditorInstance.getInstance(appContext);
    }

    private KContext.ScreenState getPresetContext() {
        return getSession().getScreenState();
    }

    private EditorPresetManager(@NonNull Context context) {
        appContext = context.getApplicationContext();
        // The result is discarded; the call only makes EditorInstance.getInstance run during
        // construction, before any request is queued.
        getSession();
        // A request that fails while executing is reported as an ERROR state and later requests
        // still run; any other error ends this chain for good.
        ioDisposable = requestSubject.observeOn(AndroidSchedulers.mainThread())
                .map(this::prepareRequest)
                .observeOn(AppSchedulers.singleThreadScheduler())
                .map(this::executeRequest)
                .subscribe(stateSubject::onNext, error -> onIoError(context, error));
        // Subscribed before the first emission below, so onStateChanged sees that READY state too;
        // the switch ignores it.
        stateDisposable = stateSubject.subscribe(this::onStateChanged, EditorPresetManager::onStateError);
        // Seeds the BehaviorSubject so a subscriber to observeState gets a state at once, even
        // before any request has run.
        stateSubject.onNext(new EditorPresetState.Builder(EditorPresetState.State.READY).build());
    }

    /**
     * Runs on the main thread. It publishes the request's transient state before the request moves
     * to the worker scheduler, so observers see LOADING or SAVING before execute starts.
     */
    private EditorIoRequest prepareRequest(EditorIoRequest ioRequest) throws Throwable {
        stateSubject.onNext(ioRequest.prepare());
        return ioRequest;
    }

    /**
     * Runs on the worker scheduler. Catching Exception here turns a failed load or save into an
     * ERROR state emitted downstream, and the failure is also logged and reported with the
     * application context.
     */
    private EditorPresetState executeRequest(EditorIoRequest ioRequest) {
        try {
            return ioRequest.execute();
        } catch (Exception e) {
            AppLog.warnWithCause(TAG, "Unable to execute IO request", e);
            DebugInfoCollector.INSTANCE.reportException(appContext, e);
            return new EditorPresetState.Builder(EditorPresetState.State.ERROR).setError(e).build();
        }
    }

    /**
     * Emits the terminal error as an ERROR state so observers of observeState still learn of it,
     * then logs it and reports it with the constructor's context.
     */
    private void onIoError(Context context, Throwable error) throws Throwable {
        stateSubject.onNext(new EditorPresetState.Builder(EditorPresetState.State.ERROR).setError(error).build());
        AppLog.warnWithCause(TAG, "Unable to execute IO request", error);
        DebugInfoCollector.INSTANCE.reportException(context, error);
    }

    /**
     * Updates bookkeeping from each emitted state. For example, a PRESET_LOADED state with
     * isRestore true sets dirty, so isOutdated stays true even before any edit. PRESET_SAVED
     * clears dirty and refreshes lastSaveTime. PRESET_AUTO_SAVED only moves lastAutoSaveTime.
     * Every other state leaves the fields unchanged.
     */
    private void onStateChanged(EditorPresetState state) throws Throwable {
        switch (state.getState()) {
            case PRESET_LOADED:
                setLastSource(getSession().getScreenState().getVariantName());
                dirty = state.isRestore();
                lastSaveTime = System.currentTimeMillis();
                lastAutoSaveTime = System.currentTimeMillis();
                break;
            case PRESET_SAVED:
                dirty = false;
                lastSaveTime = System.currentTimeMillis();
                break;
            case PRESET_AUTO_SAVED:
                lastAutoSaveTime = System.currentTimeMillis();
                break;

        }
    }

    private static void onStateError(Throwable error) throws Throwable {
        Observable.empty();
    }

    /**
     * Gives the static nested request classes the manager's log tag.
     */
    static String getTag() {
        return TAG;
    }

    /**
     * Two-phase request contract: prepare runs on the main thread and returns the state shown
     * while the request waits; execute runs on the worker scheduler and returns the final state.
     * It may throw, which executeRequest converts to ERROR.
     */
    private interface EditorIoRequest {

        @MainThread
        EditorPresetState prepare();

        @WorkerThread
        EditorPresetState execute() throws PresetException, IOException;
    }

    /**
     * Forwards KContext calls to the session but overrides getVisualizerHost, so the Preset built
     * with this as its context sees the request's own archive before the session has been switched
     * to it.
     */
    private static class LoadRequest extends ForwardingKContext implements EditorIoRequest {

        @NonNull
        private final EditorInstance session;
        private final boolean restore;
        @Nullable
        private final KFile source;
        /**
         * Not final because execute may replace it with an archive built from the preset's source
         * path.
         */
        @Nullable
        private FontManager archive;
        @Nullable
        private final InputStream stream;
        /**
         * When true, execute rebuilds the archive from the preset's source path even if one was
         * supplied.
         */
        private final boolean forceReload;

        private LoadRequest(LoadRequest.LoadRequestBuilder builder) {
            super(builder.getSession());
            this.session = builder.getSession();
            this.restore = builder.getRestore();
            this.source = builder.getSource();
            this.archive = builder.getArchive();
            this.stream = builder.getStream();
            this.forceReload = builder.getForceReload();
        }

        @WorkerThread
        @Override
        public EditorPresetState execute() {
            // Order matters: preload the archive file, build the Preset, settle the archive,
            // install it on the session, update the modules, then hand the preset to the session.
            long timeStart = System.currentTimeMillis();
            getTag();
            final Context appContext = session.getAndroidContext();
            // The file to preload is the explicit source, otherwise the archive's source; stream
            // and blank loads without an archive skip preloading.
            KFile sourceFile = source != null ? source : (archive != null ? archive.getSource() : null);
            if (sourceFile != null) {
                try {
                    // A preload failure is only logged; the load continues without the cache
                    // warm-up.
                    KFileCache.get(appContext).preload(appContext, sourceFile);
                } catch (Exception e) {
                    AppLog.warnWithCause(getTag(), "Unable to preload archive: " + sourceFile, e);
                }
            }
            Preset preset;


            getTag();
            // Three ways to build the preset: from the source file with its archive, from a
            // stream, or blank when both are null. Only the file case turns an IOException into an
            // ERROR state here.
            if (source != null) {
                try {
                    preset = new Preset(this, archive, source);
                } catch (IOException e) {
                    DebugInfoCollector.INSTANCE.reportException(appContext, e);
                    return new EditorPresetState.Builder(EditorPresetState.State.ERROR)
                            .setError(new PresetException("load failed, " + e.getMessage()))
                            .setFile(source)
                            .build();
                }
            } else if (stream != null) {
                preset = new Preset(this, stream);
            } else {
                preset = new Preset(this);
            }

            // Stream and blank loads start with no archive, so one is derived from the preset's
            // recorded source path when that path is a KFile string. Otherwise the archive stays
            // as given, possibly null.
            if (this.archive == null || forceReload) {
                if (KFile.isKfileString(preset.getPresetInfo().getSourcePath())) {
                    this.archive = new FontManager.RendererBuilder(appContext, getScreenState().getVariant())
                            .withArchive(preset.getPresetInfo().getSourcePath())
                            .build();
                }
            }
            // Runs before the root-module check, so the session's font manager is switched even
            // when this load then returns ERROR.
            session.setFontManager(this.archive);
            // A preset without a root module cannot be updated or shown, so the load ends with an
            // ERROR state and the session's preset is not replaced.
            if (preset.getRootModule() == null) {
                return new EditorPresetState.Builder(EditorPresetState.State.ERROR)
                        .setError(new PresetException("unknown error"))
                        .setFile(source)
                        .build();
            }
            getTag();
            // First a full update with every flag, then a second pass with the flags
            // RequestManager.takeUrls fills for pending URL content.
            preset.getRootModule().update(UpdateFlags.ALL);
            getTag();

            UpdateFlags updateFlags = new UpdateFlags();
            RequestManager.takeUrls(session.getAndroidContext(), updateFlags);
            preset.getRootModule().update(updateFlags);

            // The preset is handed to the session only after both update passes have succeeded.
            session.setPreset(preset);

            // Elapsed milliseconds, as the log format below shows.
            long totalSeconds = System.currentTimeMillis() - timeStart;
            AppLog.infoFormatted(getTag(), "Loaded in: %sms from %s", totalSeconds, source);
            // The restore flag travels with the state so onStateChanged can set dirty from it.
            return new EditorPresetState.Builder(EditorPresetState.State.PRESET_LOADED)
                    .setRestore(restore)
                    .setFile(source)
                    .build();
        }

        @MainThread
        @Override
        public EditorPresetState prepare() {
            // The title is the source file's base name, or empty for stream and blank loads.
            return new EditorPresetState.Builder(EditorPresetState.State.LOADING)
                    .setTitle(source != null ? source.getBaseName() : "")
                    .build();
        }

        /**
         * Prefers the request's archive, and falls back to the forwarded session's host when no
         * archive exists.
         */
        @NonNull
        @Override
        public FontManager getVisualizerHost() {
            return (archive != null) ? archive : super.getVisualizerHost();
        }

        @NonNull
        @Override
        public String toString() {
            return String.format("LoadRequest [source %s]", source != null ? source : stream);
        }


        /**
         * File loads get an archive built from the file and default to restore true. Stream loads
         * start with no source or archive, and restore and forceReload default to false.
         */
        public static final class LoadRequestBuilder {
            @NonNull
            private final EditorInstance session;
            @Nullable
            private KFile source;
            @Nullable
            private FontManager archive;
            private boolean restore;
            private boolean forceReload;
            @Nullable
            private InputStream stream;

            public LoadRequestBuilder(@NonNull EditorInstance session, @NonNull KFile file) {
                this.session = session;
                this.source = file;
                this.archive = new FontManager.RendererBuilder(session.getAndroidContext(), session.getScreenState().getVariant())
                        .withArchive(file)
                        .build();
                this.restore = true;
            }

            /**
             * A null stream yields a blank preset in execute.
             */
            public LoadRequestBuilder(@NonNull EditorInstance session, @Nullable InputStream stream) {
                this.session = session;
                this.stream = stream;
            }

            @NonNull
            EditorInstance getSession() {
                return session;
            }

            @Nullable
            KFile getSource() {
                return source;
            }

            @Nullable
            FontManager getArchive() {
                return archive;
            }

            boolean getRestore() {
                return restore;
            }

            boolean getForceReload() {
                return forceReload;
            }

            @Nullable
            InputStream getStream() {
                return stream;
            }

            public LoadRequest build() {
                return new LoadRequest(this);
            }

            public LoadRequestBuilder setRestore(boolean restore) {
                this.restore = restore;
                return this;
            }

            public LoadRequestBuilder setForceReload(boolean forceReload) {
                this.forceReload = forceReload;
                return this;
            }
        }
    }

    /**
     * Saves the preset in one of two modes: with restore set, it serializes the module tree into a
     * new restore-point file; otherwise it backs up the current on-disk copy as a restore point,
     * saves the preset, writes a preview thumbnail and, when enabled, exports an autosave backup.
     */
    public static class SaveRequest extends ForwardingKContext implements EditorIoRequest {

        private final EditorInstance session;
        private final boolean restore;
        private final boolean force;
        private final boolean manual;
        @Nullable
        @SuppressWarnings("all")
        private final FontManager archive;
        private final Preset preset;
        @Nullable
        private final String restoreName;

        /**
         * Built in prepare on the main thread; it is null when thumbnail or bitmap generation
         * failed, and then writeBackup skips both the thumbnail and the autosave export.
         */
        private PresetExporter exporter;

        private SaveRequest(@NonNull SaveRequestBuilder builder) {
            super(builder.getSession());
            this.session = builder.getSession();
            this.restore = builder.getRestore();
            this.force = builder.getForce();
            this.manual = builder.getManual();
            this.archive = builder.getArchive();
            this.preset = builder.getPreset();
            this.restoreName = builder.getName();
        }

        /**
         * Every call goes through createRestoreFile, which also trims old restore points; a manual
         * flag comes from force.
         */
        @NonNull
        private File restoreFile(@NonNull Context context) {
            return RestorePointStore.createRestoreFile(context, getScreenState(), force);
        }

        /**
         * The previous on-disk preset is copied into a restore point before preset.save()
         * overwrites it. A failed copy is only logged, but exceptions from preset.save() propagate
         * to executeRequest and become an ERROR state.
         */
        private void writeBackup() throws PresetException, IOException {
            Context context = session.getAndroidContext();

            try (InputStream is = ContentLoader.getInstance(context).openPreset(session.getScreenState())) {
                FileUtils.copyStream(is, restoreFile(context));
            } catch (Exception e) {
                AppLog.warn(getTag(), "Unable to copy preset to restore point");
            }
            preset.save();

            AppSettings settings = AppSettings.Companion.getInstance(context);

            // The preview goes to preview.png in the space storage of the screen's variant; a
            // failure is only logged.
            if (exporter != null) {
                File previewFile = SpaceStorage.forSpace(session.getScreenState().getVariant())
                        .getFile(context, "preview.png", true);
                try {
                    exporter.saveThumb(previewFile, false);
                } catch (Exception e) {
                    AppLog.warnWithCause(getTag(), "Unable to save thumb", e);
                }
            }

            // An autosave export needs an exporter, a non-restore save, an environment with
            // autosave and a configured document folder.
            if (exporter != null && !restore && AppContext.getEnvType().hasAutoSave() && settings.getDocumentFolder(null) != null) {
                // The screen id is zero-padded to six digits, so id 42 gives backup_000042
                // followed by the environment's extension.
                String fileName = String.format(Locale.US, "backup_%06d.%s", getScreenState().getScreenIdValue(), AppContext.getEnvType().getExtension());
                try {
                    // A missing folder or file is thrown as FileNotFoundException so the catch
                    // below handles every backup failure the same way: log it and keep the save
                    // successful.
                    DocumentFile folder = settings.getDocumentFile("application/octet-stream", "autosave");
                    if (folder != null) {
                        DocumentFile documentFile = DocumentFilesKt.findOrCreateFile(folder, "application/octet-stream", fileName);
                        if (documentFile == null) {
                            throw new FileNotFoundException("Cant create backup file");
                        }
                        Uri uri = documentFile.getUri();
                        ContentResolver cr = context.getContentResolver();
                        try (OutputStream os = cr.openOutputStream(uri)) {
                            exporter.export(os);
                        }
                    } else {
                        throw new FileNotFoundException("Cant create backup folder");
                    }
                } catch (Exception e) {
                    AppLog.warnWithCause(getTag(), "Unable to save backup preset", e);
                }

            }
        }

        /**
         * Takes title and metadata from the session's current preset, but the module tree from the
         * preset captured when this request was built. The output keeps internal ids and archive
         * references and is written without indentation.
         */
        private void writePresetFile() throws PresetException, IOException {
            Preset preset = this.session.getPreset();
            File restoreFile = restoreFile(session.getAndroidContext());
            try (OutputStream os = new FileOutputStream(restoreFile)) {
                PresetInfo presetInfo = preset.getPresetInfo();
                PresetSerializer presetSerializer = new PresetSerializer.Builder(this.preset.getRootModule(), presetInfo, os)
                        .setPresetTitle(presetInfo.getTitle())
                        .setStripInternalId(false)
                        .setStripArchive(false)
                        .setIndent(false)
                        .build();
                presetSerializer.writePreset();
            }
        }

        /**
         * Restore saves write only a restore-point file; other saves run writeBackup. Only a save
         * that is both non-restore and manual yields PRESET_SAVED, which clears dirty. For
         * example, restore false with manual false yields PRESET_AUTO_SAVED, which only moves
         * lastAutoSaveTime.
         */
        @WorkerThread
        @Override
        public EditorPresetState execute() throws PresetException, IOException {
            System.currentTimeMillis();

            if (restore) {
                writePresetFile();
            } else {
                writeBackup();
            }

            getTag();
            System.currentTimeMillis();

            return new EditorPresetState.Builder(!restore && manual ? EditorPresetState.State.PRESET_SAVED : EditorPresetState.State.PRESET_AUTO_SAVED)
                    .setFile(this.archive.getSource())
                    .setName(restoreName)
                    .build();
        }

        /**
         * Bitmap work runs here on the main thread before execute moves to the worker. A
         * compressed export is used when the root module is locked. Thumbnails are made for
         * non-restore saves in autosave environments and bitmaps otherwise. Any failure leaves
         * exporter null instead of failing the save.
         */
        @MainThread
        @Override
        public EditorPresetState prepare() {
            exporter = new PresetExporter.Builder(preset)
                    .setWithResources(false)
                    .setLowRes(true)
                    .setCompressed(preset.getRootModule().isLocked())
                    .setCategory(ContentLoader.getInstance(session.getAndroidContext()).getPresetCategory(getScreenState()))
                    .build();

            try {
                if (!restore && AppContext.getEnvType().hasAutoSave()) {
                    exporter.createThumbnails();
                } else {
                    exporter.createBitmaps(false);
                }
            } catch (Exception e) {
                AppLog.warnWithCause(getTag(), "Unable to generate thumbnails", e);
                exporter = null;
            }

            // BG_SAVING marks a background restore-point save, while SAVING marks a regular save.
            return new EditorPresetState.Builder(restore ? EditorPresetState.State.BG_SAVING : EditorPresetState.State.SAVING)
                    .build();
        }

        @NonNull
        @Override
        public FontManager getVisualizerHost() {
            // Returns the archive captured at build time rather than the session's current host.
            return archive;
        }

        @NonNull
        @Override
        public String toString() {
            return String.format("SaveRequest [restore %b] [force %b] [interactive %b]", restore, force, manual);
        }

        /**
         * Captures the session's visualizer host and preset when constructed, so later changes to
         * the session do not affect an already built request; all flags default to false.
         */
        public static final class SaveRequestBuilder {
            @NonNull
            private final EditorInstance session;
            @Nullable
            @SuppressWarnings("all")
            private final FontManager archive;
            private final Preset preset;
            private boolean restore;
            private boolean force;
            private boolean manual;
            @Nullable
            private String name = null;

            public SaveRequestBuilder(@NonNull EditorInstance session) {
                this.session = session;
                this.archive = session.getVisualizerHost();
                this.preset = session.getPreset();
            }

            public SaveRequest build() {
                return new SaveRequest(this);
            }

            public SaveRequestBuilder setForce(boolean force) {
                this.force = force;
                return this;
            }

            public SaveRequestBuilder setManual(boolean manual) {
                this.manual = manual;
                return this;
            }

            public SaveRequestBuilder setRestore(boolean restore) {
                this.restore = restore;
                return this;
            }

            public SaveRequestBuilder setName(@Nullable String name) {
                this.name = name;
                return this;
            }

            boolean getForce() {
                return force;
            }

            boolean getManual() {
                return manual;
            }

            boolean getRestore() {
                return restore;
            }

            @NonNull
            EditorInstance getSession() {
                return session;
            }

            @Nullable
            FontManager getArchive() {
                return archive;
            }

            Preset getPreset() {
                return preset;
            }

            @Nullable
            String getName() {
                return name;
            }
        }

    }

    /**
     * The request is emitted first and logged afterwards; its prepare step runs later on the main
     * thread, not inside this call.
     */
    private void enqueue(@NonNull EditorIoRequest request) {
        requestSubject.onNext(request);
        AppLog.infoFormatted(TAG, "Queued IO request: %s", request);
    }

    private void setLastSource(@Nullable String source) {
        lastSource = source;
    }

    /**
     * Deletes restore points that are not older than the screen's last saved update, and clears
     * lastSource so the next reloadPreset call treats the screen as changed.
     */
    void clearRestorePoints() {
        RestorePointStore.pruneRestorePoints(appContext, getPresetContext());
        setLastSource(null);
    }

    /**
     * hide() stops callers from casting back to the Subject and pushing states; each new
     * subscriber gets the current state at once.
     */
    public Observable<EditorPresetState> observeState() {
        return stateSubject.hide();
    }

    /**
     * Index 0 is the newest restore point. When the index is out of range or the file cannot be
     * opened, nothing is queued.
     */
    protected void loadRestorePoint(int index) {
        InputStream inputStream = RestorePointStore.openRestorePoint(appContext, getPresetContext(), index);
        if (inputStream != null) {
            enqueue(new LoadRequest.LoadRequestBuilder(getSession(), inputStream).setRestore(true).build());
        }
    }

    /**
     * Loads from a file with restore left at the builder's default of true.
     */
    protected void loadSource(@NonNull KFile source, boolean reload) {
        enqueue(new LoadRequest.LoadRequestBuilder(getSession(), source).setForceReload(reload).build());
    }

    /**
     * Queues nothing when the screen is unchanged and reload is false. On a screen change the load
     * is marked as restore and, unless reload is set, the newest restore point is used if it is
     * newer than the screen's saved copy. Otherwise the screen's preset from ContentLoader is
     * loaded. For example, lastSource "a", current "b", reload false and a newer restore point:
     * restore point 0 is queued with restore true, so dirty is set after it loads.
     */
    protected void reloadPreset(boolean reload) {

        boolean sourceNotEquals = !getPresetContext().getVariantName().equals(lastSource);

        if (reload || sourceNotEquals) {
            boolean restore = false;
            InputStream inputStream = null;
            if (sourceNotEquals) {
                restore = true;
                if (!reload && RestorePointStore.isNewerThanScreen(appContext, getPresetContext())) {
                    inputStream = RestorePointStore.openRestorePoint(appContext, getPresetContext(), 0);
                }
            }
            inputStream = inputStream == null
                    ? ContentLoader.getInstance(getSession().getAndroidContext()).openPreset(getPresetContext())
                    : inputStream;
            enqueue(new LoadRequest.LoadRequestBuilder(getSession(), inputStream).setForceReload(true).setRestore(restore).build());
        }
    }

    /**
     * A null stream makes execute build a blank preset; restore true marks it dirty once loaded.
     */
    protected void loadBlank() {
        enqueue(new LoadRequest.LoadRequestBuilder(getSession(), (InputStream) null).setRestore(true).build());
    }

    /**
     * For example, with lastSaveTime 1000 and a root module lastModified of 1500, this returns
     * true even when dirty is false.
     */
    protected boolean isOutdated() {
        return dirty || lastSaveTime < getSession().getPreset().getRootModule().lastModified();
    }

    /**
     * Disposes the state subscription first, then the IO pipeline; after this, queued requests are
     * neither prepared nor executed.
     */
    public void dispose() {
        if (stateDisposable != null && !stateDisposable.isDisposed()) {
            stateDisposable.dispose();
        }
        if (ioDisposable != null && !ioDisposable.isDisposed()) {
            ioDisposable.dispose();
        }
    }

    /**
     * A non-forced restore save is dropped when the root module has not changed since the last
     * autosave. For example, lastAutoSaveTime 2000 and lastModified 1800 return early, while
     * lastModified 2500 queues the save.
     */
    protected void savePreset(boolean restore, boolean force, boolean manual, @Nullable String restoreName) {
        if (restore && !force && getSession().getPreset().getRootModule().lastModified() <= lastAutoSaveTime) {
            return;
        }
        enqueue(new SaveRequest.SaveRequestBuilder(getSession())
                .setRestore(restore)
                .setForce(force)
                .setManual(manual)
                .setName(restoreName)
                .build());
    }

    /**
     * Pushes READY to observers; onStateChanged leaves the bookkeeping fields untouched for it.
     */
    public void resetState() {
        stateSubject.onNext(new EditorPresetState.Builder(EditorPresetState.State.READY).build());
    }
}
