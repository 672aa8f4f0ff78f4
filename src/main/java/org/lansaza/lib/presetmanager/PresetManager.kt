package org.lansaza.lib.presetmanager

import android.content.Context
import android.content.Intent
import errors.PresetNotFoundException
import requests.IoRequest
import requests.PresetLoadRequest
import requests.PresetRequest
import requests.PresetSaveAllRequest
import requests.PresetSaveRequest
import requests.PresetSource
import requests.RenderRequest
import states.PresetManagerState
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import java.io.BufferedOutputStream
import java.io.ByteArrayInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.time.ZonedDateTime
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.lansaza.api.preset.PresetInfo
import org.lansaza.config.AppSettings
import org.lansaza.config.SpaceId
import org.lansaza.config.provider.LocalConfigProvider
import org.lansaza.lib.AppLog
import org.lansaza.lib.ContentUpdater
import org.lansaza.lib.FontManager
import org.lansaza.lib.ForwardingKContext
import org.lansaza.lib.KContext
import org.lansaza.lib.KContext.ScreenState
import org.lansaza.lib.KContext.ScreenState.ScreenStateBuilder
import org.lansaza.lib.KFile
import org.lansaza.lib.UpdateFlags
import org.lansaza.lib.caching.KFileCache
import org.lansaza.lib.content.request.RequestManager
import org.lansaza.lib.presetmanager.state.PresetManagerStateType
import org.lansaza.lib.render.GlobalsContext
import org.lansaza.lib.render.Preset
import org.lansaza.lib.render.PresetSerializer
import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.utils.DebugInfoCollector

/**
 * One instance per tag id, shared across callers; requests flow through two unbuffered channels so
 * IO work runs strictly in arrival order and render work is serialized on a single thread.
 */
class PresetManager private constructor(
    srcContext: Context,
    private val isEditorContext: Boolean
) : BaseKContext(srcContext.applicationContext), GlobalsContext.GlobalChangeListener {

    companion object {
        // Class Tag
        val LOG_TAG: String = AppLog.tagFor(PresetManager::class.java)

        /**
         * The default tag used for editor presets
         */
        val DEFAULT_EDITOR_TAG = PresetManagerTag("default_editor", true)

        /**
         * The default tag used for services-triggered presets
         */
        val DEFAULT_SERVICE_TAG = PresetManagerTag("default_service", false)

        // A map of instances of this class
        private val instances = ConcurrentHashMap<String, PresetManager>()

        /**
         * Returns an instance of [PresetManager] based on the [tag] provided
         */
        @JvmStatic
        fun getInstance(
            context: Context,
            tag: PresetManagerTag
        ): PresetManager = synchronized(this) {
            // The lock plus getOrPut ensures concurrent callers with the same tag id never build
            // two managers; the first caller's isEditor value sticks for later calls with a
            // different flag.
            instances.getOrPut(tag.id) { PresetManager(context.applicationContext, tag.isEditor) }
        }

        /**
         * Clears all instances of this class and cancels all the running coroutines. If [tag] is
         * not provided it will clear all. Notice that after calling [clearInstances]
         * the instances you may still have instances of [PresetManager] but they will be no
         * longer working.
         */
        fun clearInstances(tag: String? = null) {
            // Cancelling before removal stops the collectors, so a caller still holding a removed
            // instance gets launches that never run rather than work on a detached manager.
            synchronized(this) {
                if (tag == null) {
                    instances.values.forEach { it.cancelAll() }
                    instances.clear()
                } else {
                    instances.remove(tag)?.cancelAll()
                }
            }
        }

        /**
         * A coroutine dispatcher backed by [Executors.newSingleThreadExecutor]
         */
        object SingleThreadDispatcher {
            /**
             * One shared thread for every instance, so render updates from different managers
             * never run concurrently.
             */
            @JvmStatic
            val dispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
        }

        /**
         * Class to identify a [PresetManager] instance.
         */
        data class PresetManagerTag(val id: String, val isEditor: Boolean = false)

        /**
         * A class that holds the data of a global value change
         */
        data class GlobalChangedEvent(val key: String, val value: String?, val rawValue: String?)
    }

    /**
     * The [Preset] instance or null
     */
    var preset: Preset? = null
        private set

    // Channels to hold the requests, both IO and render
    private val ioChannel = Channel<PresetRequest>()
    /**
     * Rendezvous channel: processRequest suspends on send until the render collector is ready,
     * which throttles IO-side handling of render requests to render speed.
     */
    private val renderChannel = Channel<RenderRequest>()

    // The private mutable state flow for the state
    private val mutableState =
        MutableStateFlow<PresetManagerState>(PresetManagerState(PresetManagerStateType.NOT_INITIALIZED))

    /**
     * The coroutine safe state of this class
     */
    val state: StateFlow<PresetManagerState> = mutableState

    // helpers
    private val fileCache: KFileCache by lazy { KFileCache.getInstance(androidContext) }

    /**
     * Caches lookups by module id; it is cleared when a new preset is loaded.
     */
    private val moduleCache = ConcurrentHashMap<String, RenderModule>()

    private val exceptionHandler = PresetManagerExceptionHandler(CoroutineExceptionHandler.Key)

    // A combined coroutine context to be used in the scope
    private val coroutineContext = Dispatchers.Default + exceptionHandler

    // A CoroutineScope for the operations of this class
    private val scope = CoroutineScope(coroutineContext)

    // A holder of the Rendering flags
    private val renderFlags = UpdateFlags()

    // A Semaphore to control operations on the rendering flags
    private val semaphore = Semaphore(1)

    // Marks the last time the preset was updated
    private var lastUpdated: DateTime = DateTime.now()

    // Holds the global change events
    private val globalChangeFlow = MutableSharedFlow<GlobalChangedEvent>()

    /**
     * Global's changes flow
     */
    val globalChanges: SharedFlow<GlobalChangedEvent> = globalChangeFlow

    /**
     * Collectors must be started here, otherwise enqueue would suspend forever on the rendezvous
     * ioChannel.
     */
    init {
        AppLog.d(LOG_TAG, "PresetManager init $this, isEditor: $isEditorContext")
        // observe the state of this instance
        observeState()
        // collect the IO requests and send it to processRequest()
        collectIoRequests()
        // collect the RenderRequest and send it to processRenderRequest()
        collectRenderRequests()
    }

    /**
     * A custom exception handler to be passed in the coroutine context
     */
    class PresetManagerExceptionHandler(key: CoroutineExceptionHandler.Key) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        /**
         * Only logs; a failure in one launched coroutine does not tear down the others through
         * this handler.
         */
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            AppLog.errorWithCause(LOG_TAG, "PresetManager coroutine exception", exception)
        }
    }

    /**
     * Launches a coroutine with the [PresetRequest] collector from the [ioChannel]
     */
    private fun collectIoRequests() = scope.launch {
        // A single collector handles requests one at a time, so a slow preset load delays every
        // render request queued behind it.
        ioChannel.receiveAsFlow().collect { request ->
            request.presetState?.let { mutableState.emit(it) }
            // The request's own state is emitted first so observers see it before processing
            // replaces the state.
            processRequest(request)
        }
    }

    /**
     * Launches a coroutine with the [RenderRequest] collector from the [renderChannel]
     */
    private fun collectRenderRequests() = scope.launch {
        renderChannel.receiveAsFlow().collect { request ->
            processRenderRequest(request)
        }
    }

    /**
     * A function that collects on the [PresetManagerState]'s type
     */
    private fun observeState() = scope.launch {
        // Tracks the previous type so each transition is logged once at info level; repeats with
        // flags only go to verbose.
        var previousState: PresetManagerStateType? = null
        state.collect {
            if (it.type != previousState) {
                AppLog.info(LOG_TAG, "PresetManager state => ${it.type}")
                previousState = it.type
            } else if (!it.flags.isEmpty()) {
                AppLog.v(LOG_TAG, "PresetManager => ${it.type} [${it.flags}]")
            }
        }
    }

    /**
     * Processes the [PresetRequest]
     */
    private suspend fun processRequest(request: PresetRequest) {
        withContext(Dispatchers.IO) {
            if (request is IoRequest) {
                AppLog.v(LOG_TAG, "Processing $request [t:${Thread.currentThread().name}]")
                // The result of the IO request replaces the whole state, dropping any flags held
                // before.
                mutableState.value = processIoRequest(request)
            } else if (request is RenderRequest && hasRenderInfo()) {
                // Guards renderFlags against the render thread, which reads and clears them
                // concurrently.
                semaphore.acquire()
                renderFlags.add(request.flags)
                if (request.flagsOverride != null) {
                    // RENDER_CHANGED is added only when setRenderFlags reports an actual change,
                    // avoiding redundant full redraws.
                    if (screenState.setRenderFlags(request.flagsOverride)) {
                        AppLog.info(LOG_TAG, "RenderFlags changed: ${request.flagsOverride}")
                        renderFlags.add(UpdateFlags.RENDER_CHANGED)
                    }
                }
                semaphore.release()
                if (!request.flags.isEmpty()) {
                    AppLog.v(LOG_TAG, "Queuing update request $request")
                }
                // Flags are already merged into renderFlags, so several requests queued before the
                // render thread runs collapse into one update with their union.
                renderChannel.send(request)
            }
        }
    }

    /**
     * Processes the [RenderRequest]
     */
    private suspend fun processRenderRequest(request: RenderRequest) {
        withContext(SingleThreadDispatcher.dispatcher) {
            // Snapshot and clear under the semaphore so flags added meanwhile land in the next
            // pass instead of being lost.
            semaphore.acquire()
            val currentFlags = UpdateFlags()
            currentFlags.add(renderFlags)
            renderFlags.clear()
            semaphore.release()
            if (!currentFlags.isEmpty()) {
                AppLog.v(LOG_TAG, "Handling $request [t:${Thread.currentThread().name}]")
            }
            val updated = applyRenderUpdate(currentFlags, request.time)
            // The state is set to READY only when applyRenderUpdate reports changes.
            if (!updated.isEmpty()) {
                mutableState.update {
                    PresetManagerState(
                        type = PresetManagerStateType.READY,
                        flags = updated
                    )
                }
            }
        }
    }

    /**
     * Cancels all the running coroutine on this instance
     */
    private fun cancelAll() {
        // Cancelling the scope stops collectors; closing the channels makes any pending or later
        // send fail instead of hanging.
        scope.cancel()
        ioChannel.close()
        renderChannel.close()
    }

    /**
     * Handles the different [IoRequest]'s types
     */
    private fun processIoRequest(request: IoRequest): PresetManagerState {
        AppLog.info(LOG_TAG, request.toString())

        // Any exception during load becomes an ERROR or NO_PRESET state instead of escaping the
        // collector; the previous preset stays in place in that case.
        val newState = when (request) {
            is PresetLoadRequest -> {
                try {
                    val timeIn = System.currentTimeMillis()

                    val newPreset = when (request.source) {
                        is PresetSource.Archive -> {
                            loadPresetFromArchive(
                                spaceId = request.spaceId,
                                renderConfig = request.renderConfig,
                                kContextFactory = request.kContextFactory,
                                archive = request.source.value
                            )
                        }
                        is PresetSource.Text -> {
                            loadPresetFromStream(
                                spaceId = request.spaceId,
                                renderConfig = request.renderConfig,
                                kContextFactory = request.kContextFactory,
                                stream = ByteArrayInputStream(request.source.value.toByteArray())
                            )
                        }
                        is PresetSource.Default -> {
                            loadPresetFromArchive(
                                spaceId = request.spaceId,
                                renderConfig = request.renderConfig,
                                kContextFactory = request.kContextFactory,
                                archive = null
                            )
                        }
                        is PresetSource.Stream -> {
                            loadPresetFromStream(
                                spaceId = request.spaceId,
                                renderConfig = request.renderConfig,
                                kContextFactory = request.kContextFactory,
                                stream = request.source.value
                            )
                        }
                    }

                    // PRESET_LOADED is delivered to the tree before the first real update.
                    newPreset.rootModule?.apply {
                        update(UpdateFlags.PRESET_LOADED)
                    }

                    UpdateFlags().also {
                        // Pending URL requests are collected into fresh flags and applied once so
                        // freshly loaded modules can fetch their content.
                        RequestManager.takeUrls(androidContext, it)
                        newPreset.rootModule?.update(it)
                    }
                    // Assigned only after the initial updates succeed, so a failing load never
                    // exposes a half-initialised preset.
                    preset = newPreset
                    moduleCache.clear()

                    val timeOut = System.currentTimeMillis()
                    AppLog.info(
                        LOG_TAG, "Preset IO took ${timeOut - timeIn}ms, flags: ${newPreset.updateFlags}"
                    )

                    PresetManagerState(PresetManagerStateType.PRESET_CHANGED)
                } catch (e: PresetNotFoundException) {
                    PresetManagerState(PresetManagerStateType.NO_PRESET, e.message)
                } catch (e: Exception) {
                    PresetManagerState(PresetManagerStateType.ERROR, e.localizedMessage)
                }

            }
            is PresetSaveRequest,
            is PresetSaveAllRequest -> {
                try {
                    // A null output stream skips writing yet still reports READY, as does a null
                    // preset.
                    preset?.let { current ->
                        openConfigOutput(request.spaceId)?.use { current.writePresetTo(it) }
                    }
                    // The services that show the space (the live wallpaper) load it again.
                    androidContext.sendBroadcast(
                        Intent(Preset.RELOAD_ACTION).setPackage(androidContext.packageName)
                    )
                    PresetManagerState(PresetManagerStateType.READY)
                } catch (e: Exception) {
                    PresetManagerState(PresetManagerStateType.ERROR, e.localizedMessage)
                }
            }
        }
        return newState
    }

    private fun Preset.writePresetTo(out: OutputStream) {
        val buffered =
            if (out is BufferedOutputStream) out else BufferedOutputStream(out, DEFAULT_BUFFER_SIZE)
        buffered.use { os ->
            val module = rootModule
            val title = presetInfo.title
            val serializer = PresetSerializer.Builder(
                module,
                presetInfo,
                os
            )
                .setPresetTitle(title)
                .setStripInternalId(true)
                .setStripArchive(false)
                .setIndent(true)
                .build()
            serializer.writePreset()
        }
    }

    /**
     * Applies the [sourceFlags] and [zonedDateTime] to the [preset] so it updates the modules on the tree.
     * This method keeps track of the time the preset was last updated via [lastUpdated]
     */
    @Synchronized
    private fun applyRenderUpdate(sourceFlags: UpdateFlags, zonedDateTime: ZonedDateTime? = null): UpdateFlags {
        var appliedFlags = UpdateFlags.NONE
        preset?.let { preset ->
            val currentFlags = UpdateFlags()

            val dateTime = zonedDateTime.toDateTime()
            setDateTime(dateTime)

            // The sign bit marks a forced update that bypasses the preset's own flag mask.
            if (!sourceFlags.hasFlag(Long.MIN_VALUE)) {
                // limit updates to those allowed in this preset
                currentFlags.addMask(
                    sourceFlags.bits and preset.updateFlags.bits
                )
            } else {
                // Force full update
                currentFlags.add(sourceFlags)
            }

            // fill uses lastUpdated to decide which time-based flags have become due since the
            // previous successful update.
            currentFlags.fill(androidContext, preset.updateFlags, dateTime, lastUpdated)
            try {
                // appliedFlags becomes non-empty only when the root module reports it changed
                // something.
                if (preset.rootModule?.update(currentFlags) == true) {
                    appliedFlags = currentFlags
                }
                if (!appliedFlags.isEmpty()) {
                    // Advanced only on an applied change, so time-based flags keep accumulating
                    // against the last real update.
                    lastUpdated = dateTime
                    AppLog.v(LOG_TAG, "Updated preset with flags: $currentFlags")
                    ContentUpdater.getInstance().requestUpdate(androidContext)
                    ContentUpdater.getInstance().requestLoad(androidContext)
                }
            } catch (e: Exception) {
                AppLog.warn(LOG_TAG, "Error updating preset: ${e.message}")
                DebugInfoCollector.reportException(androidContext, e)
                // A failed update reports no changes and leaves lastUpdated untouched.
                appliedFlags = UpdateFlags.NONE
            }
        }
        return appliedFlags
    }

    /**
     * The ZonedDateTime supplies only its zone; the instant is always the current time.
     */
    private fun ZonedDateTime?.toDateTime() =
        this?.let {
            DateTime(
                System.currentTimeMillis(),
                DateTimeZone.forTimeZone(TimeZone.getTimeZone(it.zone))
            )
        } ?: DateTime(System.currentTimeMillis(), getNow().zone)

    private fun hasRenderInfo(): Boolean {
        return preset?.rootModule?.screenState != null
    }

    /**
     * Returns an opened [InputStream] for the [spaceId], or null if none
     */
    private fun openConfigStream(spaceId: SpaceId): InputStream? {
        return LocalConfigProvider.HELPER.openInputStream(androidContext, "config", spaceId.displayName)
    }

    /**
     * Returns an opened [OutputStream] for the [spaceId], or null if none
     */
    private fun openConfigOutput(spaceId: SpaceId): OutputStream? {
        return LocalConfigProvider.HELPER.openOutputStream(androidContext, "config", spaceId.displayName)
    }

    /**
     * Returns an opened [InputStream] for the [spaceId] and [archive], throws [PresetNotFoundException] if none
     */
    private fun openPresetStream(
        spaceId: SpaceId,
        archive: String?,
        path: String? = null
    ) = if (archive != null) {
        // Names that are not KFile strings yield null and end in FileNotFoundException rather than
        // PresetNotFoundException.
        val strKFile = archive.takeIf { KFile.isKfileString(it) }
        (strKFile?.let { KFile.Builder(it).appendPath(path)?.build()?.openStream(androidContext)?.stream })
            ?: throw FileNotFoundException("Unable to load from $archive/$path")
    } else {
        // Without an archive the stored config for the space is read; its absence maps to
        // NO_PRESET state.
        openConfigStream(spaceId) ?: throw PresetNotFoundException("Archive: $archive, path: $path")
    }

    /**
     * Creates a [KContext] instance for the [spaceId], with its [wrapperFileManager] and
     * eventual [renderConfig] and [kContextFactory]
     */
    private fun createKContext(
        spaceId: SpaceId,
        renderConfig: (ScreenStateBuilder.() -> Unit)? = null,
        wrapperFileManager: FontManager? = null,
        kContextFactory: (KContext.() -> KContext)? = null
    ): KContext {
        // Resolve custom coefficient settings
        val kpiMultiplier = AppSettings.getInstance(androidContext).getKpiMultiplier()

        val renderInfo = ScreenState.ScreenStateBuilder()
            .apply { setScreenIdBuilder(spaceId.spaceId) }
            .also { builder -> renderConfig?.invoke(builder) }
            .build()

        val resolvedFileManager = wrapperFileManager ?: FontManager
            .RendererBuilder(androidContext, spaceId)
            .build()

        val mixinBuilder = kContextFactory ?: { this }

        // Configure the resolved provider for scoped KContext
        val resolvedKContext = object : ForwardingKContext(this) {
            override fun getVisualizerHost(): FontManager = resolvedFileManager
            override fun getScreenState(): ScreenState = renderInfo
            override fun toPixels(kpi: Double): Double {
                // For example, multiplier 1.5, kpi 10 and scale 2.0 give 30 pixels.
                return kpiMultiplier * kpi * renderInfo.scaleValue
            }
        }.let(mixinBuilder)

        return resolvedKContext
    }

    /**
     * Load a preset archive from the [archive] name, use the provided [SpaceId],
     * [renderConfig] and [kContextFactory]
     */
    private fun loadPresetFromArchive(
        spaceId: SpaceId,
        renderConfig: (ScreenStateBuilder.() -> Unit)?,
        kContextFactory: (KContext.() -> KContext)? = null,
        archive: String?
    ): Preset {
        var nestedFileManager: FontManager? = null
        // The stream is opened twice: this pass only inspects it to choose a file manager, then is
        // closed.
        openPresetStream(spaceId, archive).use {
            // If we already know it's a valid archive
            if (KFile.isKfileString(archive)) {
                nestedFileManager = FontManager
                    .RendererBuilder(androidContext, spaceId)
                    .withArchive(archive)
                    .build()
            } else {
                // A plain config may name its own archive; that archive is preloaded so its
                // resources are cached before the preset is built.
                val containedArchive = PresetInfo.Builder(it).build().archive
                    .takeIf { name -> KFile.isKfileString(name) }
                if (containedArchive != null) {
                    val kFile = KFile.Builder(containedArchive).build()
                    fileCache.preload(androidContext, kFile)
                    nestedFileManager = FontManager
                        .RendererBuilder(androidContext, spaceId)
                        .withArchive(kFile)
                        .build()
                }
            }
        }

        val configNameFile =
            archive.takeIf { KFile.isKfileString(it) }?.let { KFile.Builder(it).build() }
        // For a KFile archive, the variant picks which config json inside the archive to read.
        return openPresetStream(spaceId, archive, configNameFile?.variant?.configJsonFileName).use {
            Preset(
                createKContext(spaceId, renderConfig, nestedFileManager, kContextFactory),
                it
            )
        }
    }

    /**
     * Loads a preset archive from the [stream] provided, using the passed [spaceId] and [renderConfig]
     */
    private fun loadPresetFromStream(
        spaceId: SpaceId,
        renderConfig: (ScreenStateBuilder.() -> Unit)?,
        kContextFactory: (KContext.() -> KContext)? = null,
        stream: InputStream
    ): Preset {
        return Preset(
            createKContext(spaceId, renderConfig, kContextFactory = kContextFactory),
            stream
        )
    }

    override fun toPixels(kpi: Double): Double {
        // This manager has no screen scale of its own; conversion goes through the per-preset
        // context built in createKContext.
        throw UnsupportedOperationException("PresetManager cannot convert kpi to pixels")
    }

    override fun getRenderModule(id: String?): RenderModule? {
        return preset?.let {
            if (id == null) {
                it.rootModule
            } else {
                // Misses fall back to a tree search and are cached; a null result is not cached
                // and is searched again next time.
                moduleCache[id] ?: it.rootModule.findModuleById(id)?.apply {
                    moduleCache[id] = this
                }
            }
        }
    }

    override fun invalidate() {
        // Clears the shared FontManager cache before the tree is invalidated, so modules reload
        // resources on their next update.
        FontManager.clearCache()
        preset?.rootModule?.invalidate()
    }

    /**
     * Throws until a preset is loaded; callers in processRequest check hasRenderInfo first.
     */
    override fun getScreenState(): ScreenState =
        preset?.rootModule?.screenState
            ?: throw IOException("Preset not loaded yet, this render info cannot be used directly")

    override fun isPreview(): Boolean = isEditorContext

    override fun getPresetInfo(): org.lansaza.api.preset.PresetInfo? = preset?.presetInfo

    override fun getVisualizerHost(): FontManager =
        preset?.rootModule?.visualizerHost
            ?: throw IOException("Preset not loaded yet, this file manager cannot be used directly")

    /**
     * Emits the global changes to the [globalChangeFlow]
     */
    override fun onGlobalChanged(gc: GlobalsContext, key: String) {
        val value = gc.getValue(key)?.toString()
        val rawValue = gc.getRawValue(key)?.toString()
        AppLog.v(LOG_TAG, "Global changed: $key = $value ($rawValue)")
        // Emission is launched because emit may suspend while collectors are busy, and this
        // callback is not a coroutine.
        scope.launch {
            globalChangeFlow.emit(GlobalChangedEvent(key, value, rawValue))
        }
    }

    /**
     * Enqueues the provided [request] on the IO channel.
     */
    fun enqueue(request: PresetRequest) = scope.launch {
        // Suspends until the IO collector takes the request, so the logs below mean it was
        // accepted, not just submitted.
        ioChannel.send(request)
        if (request is IoRequest) {
            AppLog.v(LOG_TAG, "Queued IO request $request")
        } else if ((request as? RenderRequest)?.flags?.isEmpty() == false) {
            AppLog.v(LOG_TAG, "Queued request $request")
        }
    }
}
