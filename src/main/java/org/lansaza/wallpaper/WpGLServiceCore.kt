package org.lansaza.wallpaper

import android.annotation.SuppressLint
import android.app.KeyguardManager
import android.app.WallpaperManager
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.SurfaceHolder

import androidx.annotation.AnyThread
import androidx.annotation.CallSuper
import androidx.annotation.WorkerThread

import io.reactivex.rxjava3.core.Single

import java.io.IOException
import java.io.InputStream

import kotlin.math.max
import kotlin.math.min

import net.rbgrn.android.glwallpaperservice.GLWallpaperService

import org.joda.time.DateTime
import org.lansaza.config.AppSettings
import org.lansaza.config.BuildEnv
import org.lansaza.config.DebugFlags
import org.lansaza.config.LiveWallpaperSettings
import org.lansaza.config.NotificationSettings
import org.lansaza.config.VisualizerSettings
import org.lansaza.glengine.GLEngineThread
import org.lansaza.glengine.GLRenderer
import org.lansaza.glengine.RenderThread
import org.lansaza.lib.AppContext
import org.lansaza.lib.AppLog
import org.lansaza.lib.AppSchedulers
import org.lansaza.lib.ContentLoader
import org.lansaza.lib.ContentUpdater
import org.lansaza.lib.FontManager
import org.lansaza.lib.KContext
import org.lansaza.lib.KGestureAdapter
import org.lansaza.lib.KServiceReceiver
import org.lansaza.lib.RenderCallbacks
import org.lansaza.lib.ServiceCallbacks
import org.lansaza.lib.UpdateFlags
import org.lansaza.lib.brokers.Broker
import org.lansaza.lib.brokers.BrokerManager
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.brokers.ContentBroker
import org.lansaza.lib.brokers.LocationBroker
import org.lansaza.lib.brokers.MusicBroker
import org.lansaza.lib.caching.KFileCache
import org.lansaza.lib.content.cache.ContentCache
import org.lansaza.lib.content.request.RequestManager
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.location.LocationData
import org.lansaza.lib.options.NotifyMode
import org.lansaza.lib.options.TouchType
import org.lansaza.lib.orientationprovider.DefaultOrientationProviderFactory
import org.lansaza.lib.orientationprovider.OrientationCallback
import org.lansaza.lib.orientationprovider.OrientationData
import org.lansaza.lib.orientationprovider.OrientationProvider
import org.lansaza.lib.orientationprovider.OrientationProviderConfig
import org.lansaza.lib.render.GlobalsContext
import org.lansaza.lib.render.Preset
import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.TouchListener
import org.lansaza.lib.utils.DebugInfoCollector
import org.lansaza.lib.utils.DeviceStateUtils
import org.lansaza.lib.utils.ScreenMetrics
import org.lansaza.lib.visualizer.AudioVisualizerManager
import org.lansaza.lib.visualizer.FftListener
import org.lansaza.lib.visualizer.FftSample
import org.lansaza.wallpaper.huawei.R

/**
 * [GLWallpaperService] implementation, main entry point for GL Live Wallpapers.
 */
abstract class WpGLServiceCore : GLWallpaperService() {
    private var currentEngine: WallpaperEngine? = null

    private val renderThread: RenderThread = RenderThread().also { it.start() }

    private val looperThread: GLEngineThread = GLEngineThread().also { it.start() }

    /**
     * Abstract factory for Wallpaper engines, to allow different engine implementations
     */
    abstract fun createEngine(): WallpaperEngine

    override fun getMainLooper(): Looper {
        return looperThread.looper
    }

    override fun onCreate() {
        super.onCreate()
        AppLog.info(logTag, "Started")
    }

    override fun onCreateEngine(): Engine? {
        // Only one engine is kept live: the previous one is destroyed before the new one is
        // created, and the render thread is then pointed at the new one.
        currentEngine?.onDestroy()
        currentEngine = createEngine().apply {
            setLowMemory(false)
        }
        renderThread.setEngine(currentEngine)
        return currentEngine
    }

    override fun onDestroy() {
        AppLog.info(logTag, "Destroyed")
        renderThread.shutdown()
        looperThread.quit()
        super.onDestroy()
    }

    override fun onTrimMemory(level: Int) {
        // Only TRIM_MEMORY_COMPLETE and TRIM_MEMORY_RUNNING_CRITICAL put the engine in low-memory
        // mode. Any other trim level clears it again.
        if (level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE || level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            AppLog.info(logTag, "Low memory: CRITICAL")
            currentEngine?.setLowMemory(true)
        } else {
            currentEngine?.setLowMemory(false)
        }
        super.onTrimMemory(level)
    }

    abstract inner class WallpaperEngine : GLEngine(), KContext, ServiceCallbacks, RenderCallbacks,
            GlobalsContext.GlobalChangeListener, OrientationCallback, FftListener {
        private var renderer: GLRenderer? = null
        private var preset: Preset? = null
        private var archive: FontManager? = null
        private var touchListener: TouchListener? = null
        private var touchEnabled: Boolean = false
        private var lowMemory: Boolean = false
        private var needsReload: Boolean = false
        private var loading: Boolean = false
        private var zoom: Float = 0f
        private var displayContext: Context? = null
        private val serviceReceiver = KServiceReceiver(this)
        private val contextState = KContext.ScreenState()
        private var lastUpdate: DateTime = DateTime()
        private var frameTime: DateTime = DateTime()

        private val gestureAdapter: KGestureAdapter by lazy {
            KGestureAdapter(this, null, touchListener)
        }

        private val orientationProvider: OrientationProvider by lazy {
            DefaultOrientationProviderFactory.createProvider(applicationContext, this)
        }

        private val handler: Handler = Handler(Looper.getMainLooper())

        private val updateRunnable: Runnable = Runnable { runUpdate() }

        private val updatedFlags: UpdateFlags = UpdateFlags().addAll(UpdateFlags.ALL)

        private val drawFlags: UpdateFlags = UpdateFlags()

        /**
         * Implement a preset loaded action
         */
        abstract fun onPresetLoaded(renderPreset: Preset?)

        /**
         * Implements any post-draw flag operation
         */
        abstract fun onDrawFlags(flags: UpdateFlags)

        /**
         * Defines if this WallpaperEngine instance uses the custom renderer
         */
        abstract fun usesCustomRenderer(): Boolean

        ///////////////////////////////////////////////////////////////////////////////////////////////////////
        // Android interface and methods
        ///////////////////////////////////////////////////////////////////////////////////////////////////////

        /**
         * On create, perform basic initialization
         */
        @SuppressLint("CheckResult")
        @CallSuper
        override fun onCreate(surfaceHolder: SurfaceHolder?) {
            // In preview the base GL engine creation is skipped, and the preview is drawn on a
            // plain canvas in drawPreview. The surface callbacks follow the same rule.
            if (isPreview.not()) {
                super.onCreate(surfaceHolder)
            }
            AppLog.info(logTag, "Starting Wallpaper Engine on " + Looper.myLooper())
            AppContext.setup(applicationContext)

            // The touch listener, GL configuration and renderer exist only outside preview, so
            // renderer stays null in preview.
            if (!isPreview) {
                touchListener = TouchListener(this)
                    .setDebugEnabled(false)
                setEGLContextClientVersion(2)
                setEGLConfigChooser(8, 8, 8, 8, 0, 8)
                getSurfaceHolder().setFormat(PixelFormat.RGBA_8888)
                renderer = GLRenderer(this).apply {
                    setCustomRenderer(usesCustomRenderer())
                }
                setRenderer(renderer)
                updateVisibleState()
            }

            // The cached size is bypassed here so the initial size reflects the current display.
            val size = getSurfaceSize(true)
            contextState.setSize(size.x, size.y)

            // Create a default blank preset
            Single
                    .fromCallable { loadDefaultPreset() }
                    .subscribe({ }, { AppLog.warnWithCause(logTag, "Unable to load default preset", it) })

            // User present and shutdown broadcasts
            if (!isPreview) {
                // Receivers are registered only outside preview, matching what onBroadcast
                // handles.
                serviceReceiver.register(this@WpGLServiceCore)
                registerReceiver(serviceReceiver, IntentFilter(Intent.ACTION_USER_PRESENT))
                registerReceiver(serviceReceiver, IntentFilter(Intent.ACTION_SHUTDOWN))
            }

            applyTouchSettings()
            // A null archive means the archive is resolved from the current screen state by the
            // content loader.
            loadPresetAsync(null)
        }

        /**
         * On destroy, free resources
         */
        override fun onDestroy() {
            // The pending update is removed first, so no draw runs on a destroyed engine.
            handler.removeCallbacks(updateRunnable)
            contextState.setRenderFlag(KContext.RenderFlag.VISIBLE, false)
            serviceReceiver.unregister(this@WpGLServiceCore)
            ContentCache.getInstance(applicationContext).flush()
            renderer?.release()

            if (isPreview.not()) {
                super.onDestroy()
            }
        }

        /**
         * On visibility changed, schedule an update and refresh sensors and visualizer
         *
         * @param visible whether the engine is visible
         */
        @CallSuper
        override fun onVisibilityChanged(visible: Boolean) {
            contextState.setRenderFlag(KContext.RenderFlag.VISIBLE, visible)

            // Visibility changes are batched with a 100ms delay, which is still floored by the
            // renderer frame delay.
            scheduleUpdate(524288L, 100)
            startStopOrientationSensing()
            updateVisualizer()
            BrokerManager.getInstance(applicationContext).setVisible(visible)
        }

        override fun onFftSample(data: FftSample) {
            contextState.setVisualizer(data)
            requestUpdate(8589934592L)
        }

        /**
         * Perform touch handling when touch events are enabled
         *
         * @param event the motion event to be processed
         */
        @SuppressLint("CheckResult")
        override fun onTouchEvent(event: MotionEvent?) {
            super.onTouchEvent(event)

            // Handle any on-touch event
            if (touchEnabled) {
                Single.fromCallable { touchToFlags(event) }
                        .subscribeOn(AppSchedulers.timerScheduler())
                        .observeOn(AppSchedulers.dataScheduler())
                        .map { updateFlags ->
                            renderThread.queue { updateVisibleState() }
                            requestUpdate(updateFlags.toLong())
                            updateFlags
                        }
                        .subscribe({ }, { AppLog.warnWithCause(logTag, "Unable to handle touch", it) })
            }
        }

        /**
         * Handle tap commands when touch events are disabled
         */
        @SuppressLint("CheckResult")
        override fun onCommand(action: String, x: Int, y: Int, z: Int, extras: Bundle?, resultRequested: Boolean): Bundle? {
            // Taps are handled here only when touch events are disabled. Otherwise onTouchEvent
            // handles them.
            if (!touchEnabled) {
                if (WallpaperManager.COMMAND_TAP == action) {
                    Single.fromCallable { singleTapFlags(x, y) }
                            .subscribeOn(AppSchedulers.timerScheduler())
                            .observeOn(AppSchedulers.dataScheduler())
                            .map { updateFlags ->
                                renderThread.queue { updateVisibleState() }
                                requestUpdate(updateFlags.toLong())
                                updateFlags
                            }
                            .subscribe({ }, { AppLog.warnWithCause(logTag, "Unable to handle touch", it) })
                }
            }
            return super.onCommand(action, x, y, z, extras, resultRequested)
        }

        /**
         * Handle offset changes
         */
        override fun onOffsetsChanged(xOffset: Float, yOffset: Float, xOffsetStep: Float, yOffsetStep: Float, xOffsetPixels: Int, yOffsetPixels: Int) {
            val updated: Boolean = contextState.updateOffsetAndStep(xOffset, yOffset, xOffsetStep, yOffsetStep)
            val flags: UpdateFlags? = preset?.updateFlags
            if (flags?.contains(2L) == true) {
                requestRender()
            }
            if (updated) {
                // The offset update uses a 10ms delay, raised to the renderer frame delay when
                // that is longer.
                scheduleUpdate(262144L, 10)
            }
        }

        /**
         * On surface created, mark the engine as visible
         */
        override fun onSurfaceCreated(holder: SurfaceHolder?) {
            if (isPreview.not()) {
                super.onSurfaceCreated(holder)
            }
            contextState.setRenderFlag(KContext.RenderFlag.VISIBLE, true)
        }

        /**
         * On surface destroyed, cleanup
         */
        override fun onSurfaceDestroyed(holder: SurfaceHolder?) {
            if (isPreview.not()) {
                super.onSurfaceDestroyed(holder)
            }
            contextState.setRenderFlag(KContext.RenderFlag.VISIBLE, false)
            handler.removeCallbacks(updateRunnable)
            ContentCache.getInstance(applicationContext).flush()
        }

        /**
         * On surface changed, update the size and mark the preset for reloading
         */
        override fun onSurfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
            // The pending update is cancelled before resizing. The size is then stored and the
            // preset is marked for reload.
            handler.removeCallbacks(updateRunnable)
            if (isPreview.not()) {
                super.onSurfaceChanged(holder, format, width, height)
            }
            contextState.setSize(width, height)
            needsReload = true
            // Nothing is requested until a preset exists. The reload happens on the first draw
            // after loading.
            preset?.let {
                requestUpdate(Long.MIN_VALUE)
            }
        }

        /**
         * On zoom changed, update zoom amount
         */
        override fun onZoomChanged(zoomLevel: Float) {
            super.onZoomChanged(zoomLevel)
            zoom = zoomLevel
            // An update is requested only when the zooming flag actually changes state.
            if (contextState.setRenderFlag(KContext.RenderFlag.ZOOMING, zoomLevel != 0f)) {
                requestUpdate(2147483648L)
            }
        }

        /**
         * No globals context is provided
         */
        override fun getGlobals(): GlobalsContext? {
            return null
        }

        /**
         * Handles screen, user present and shutdown broadcasts
         */
        override fun onBroadcast(intent: Intent) {
            val action = intent.action
            if (Intent.ACTION_USER_PRESENT.equals(action, true)
                    || Intent.ACTION_SHUTDOWN.equals(action, true)
                    || Intent.ACTION_SCREEN_ON.equals(action, true)
                    || Intent.ACTION_SCREEN_OFF.equals(action, true)) {
                // SHUTDOWN and SCREEN_ON leave the interactive flag as it is but still schedule an
                // update.
                if (Intent.ACTION_SCREEN_OFF == action) {
                    contextState.setRenderFlag(KContext.RenderFlag.INTERACTIVE, false)
                } else if (Intent.ACTION_USER_PRESENT == action) {
                    contextState.setRenderFlag(KContext.RenderFlag.INTERACTIVE, true)
                }
                scheduleUpdate(524288L, 100)
            }
        }

        /**
         * Applies the current settings to the renderer, visualizer and touch handling
         */
        @CallSuper
        override fun onSettingsChanged() {
            applyRenderConfig()
            updateVisualizer()
            applyTouchSettings()
            renderer?.let {
                // The frame delay is re-read from settings on every settings change.
                it.frameDelay = LiveWallpaperSettings.getInstance(applicationContext).refreshMillis.toInt()
            }
        }

        /**
         * Returns the application based context and not the engine one, to prevent issues with incorrect
         * display density and scaling.
         *
         * @return the wrapped application context
         */
        override fun getAndroidContext(): Context? {
            // The wrapped context is created lazily once and reused afterwards.
            if (displayContext == null) {
                displayContext = KContext.wrapContext(applicationContext)
            }
            return displayContext
        }

        /**
         * Checks if this is preview or not
         */
        override fun isPreviewMode(): Boolean {
            return isPreview
        }

        ///////////////////////////////////////////////////////////////////////////////////////////////////////
        // OpenGL interface
        ///////////////////////////////////////////////////////////////////////////////////////////////////////

        /**
         * Schedules a new update of the GL scene
         */
        override fun requestUpdate(flags: Long) {
            scheduleUpdate(flags, 0)
        }

        /**
         * Schedules a new update of the GL scene after an optional delay
         *
         * @param flags   to be applied
         * @param delayMs optional delay before the update should happen
         */
        private fun scheduleUpdate(flags: Long, delayMs: Int) {
            synchronized(updatedFlags) {
                // Removing the pending runnable before posting coalesces bursts of requests into a
                // single callback. Flags from every request accumulate in updatedFlags under this
                // lock. For example, with a frameDelay of 16, a delay of 0 posts after 16ms, while
                // a delay of 100 posts after 100ms.
                handler.removeCallbacks(updateRunnable)
                updatedFlags.add(flags)

                // Never schedule sooner than the renderer frame delay (10ms without a renderer)
                handler.postDelayed(updateRunnable, max((renderer?.frameDelay ?: 10).toLong(), delayMs.toLong()))
            }
            requestRender()
        }

        /**
         * Applies current settings and reloads the given preset archive
         */
        override fun onPresetChanged(archive: String?, widgetId: Int, notificationId: Int, external: Boolean) {
            applyRenderConfig()
            updateVisualizer()
            applyTouchSettings()
            loadPresetAsync(archive)
        }

        /**
         * Incremental invalidation of the current preset. This doesn't force a reload but invalidates
         * all modules
         */
        override fun invalidate() {
            FontManager.clearCache()
            preset?.rootModule?.invalidate()
        }

        /**
         * Returns whether the device is in device lock mode.
         *
         * @return true if the device is locked, false otherwise
         */
        private val isDeviceLocked: Boolean
            get() {
                val myKM = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
                return myKM.isKeyguardLocked
            }

        /**
         * Returns true when the engine is visible but the device is not interactive
         */
        private fun isBackgroundOnly(): Boolean {
            // The result is true only when VISIBLE is set and INTERACTIVE is not.
            return contextState.hasRenderFlag(KContext.RenderFlag.VISIBLE) && contextState.hasRenderFlag(KContext.RenderFlag.INTERACTIVE).not()
        }

        /**
         * Switches the GL render mode depending on the renderer needs and visibility. Does nothing in preview.
         */
        private fun updateVisibleState() {
            if (isPreview.not()) {
                renderer?.let {
                    val mode = if (it.needsContinuousRendering() && contextState.hasRenderFlag(KContext.RenderFlag.VISIBLE)) 1 else 0
                    if (getRenderMode() != mode) {
                        setRenderMode(mode)
                    }
                }
            }
        }

        /**
         * Starts or stop orientation sensing depending on enabling and visibility of the service
         */
        private fun startStopOrientationSensing() {
            // This dereferences preset, so a preset must already be set when it is called. Sensing
            // runs only outside preview, while visible and when the preset flags ask for it.
            if (isPreview.not() && contextState.hasRenderFlag(KContext.RenderFlag.VISIBLE) && preset!!.updateFlags.contains(8192L)) {
                startOrientationSensing()
                return
            }
            stopOrientationSensing()
        }

        @Synchronized
        private fun startOrientationSensing() {
            orientationProvider.start(OrientationProviderConfig.default)
        }

        @Synchronized
        private fun stopOrientationSensing() {
            orientationProvider.stop()
        }

        /**
         * Callback for orientation data
         */
        override fun onOrientationChanged(orientation: OrientationData) {
            if (contextState.setOrientation(orientation.pitch, orientation.roll, orientation.yaw, orientation.heading)) {
                requestRender()
            }
        }

        /**
         * Passes the current preset flags to the content loader
         */
        override fun syncPresetFlags(context: Context) {
            preset?.let {
                ContentLoader.getInstance(applicationContext).setPresetFlags(it.updateFlags)
            }
        }

        /**
         * Clears the file cache and invalidates the current preset
         */
        override fun onMediaCacheInvalidated() {
            AppLog.info(logTag, "Media cache invalidated")
            KFileCache.clearAll()
            invalidate()
            requestUpdate(Long.MIN_VALUE)
        }

        /**
         * Handle any relevant global variable change
         */
        override fun setGlobal(globalName: String, globalValue: Any) {
            preset?.let {
                it.rootModule?.setGlobalValue(globalName, globalValue)
            }
        }

        /**
         * Handle any relevant global variable change requiring preset invalidation
         */
        override fun onGlobalChanged(gc: GlobalsContext?, globalName: String?) {
            renderer?.onGlobalChanged(globalName)
        }

        /**
         * Scales the kpi units into pixels using current density and size
         *
         * @return kpi in pixels
         */
        override fun toPixels(kpi: Double): Double {
            // For example, a unit scale of 2, a kpi of 10 and a scaling of 1.5 give 30 pixels.
            return AppSettings.getInstance(applicationContext).getKpiMultiplier() * kpi * getScreenState().scaleValue
        }

        /**
         * Returns the current surface size in pixels
         *
         * @param ignoreCache true to reload the size instead of using the cached one
         * @return size of the surface as Point(width, height)
         */
        protected fun getSurfaceSize(ignoreCache: Boolean): Point {
            // On Android Q and above the display context is preferred when present. Otherwise the
            // service context is used.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && getDisplayContext() != null) {
                ScreenMetrics.loadScreenSize(getDisplayContext()!!, ignoreCache)
            } else {
                ScreenMetrics.loadScreenSize(this@WpGLServiceCore, ignoreCache)
            }
        }

        override fun getScreenState(): KContext.ScreenState {
            return contextState
        }

        /**
         * Returns a content broker of the given type
         *
         * @param brokerType as described in [org.lansaza.lib.brokers.BrokerType]
         */
        override fun getBroker(brokerType: BrokerType?): Broker {
            return BrokerManager.getInstance(applicationContext).getBroker(brokerType)
        }

        /**
         * This returns the time stamped at the start of the current drawScene, not the wall clock.
         */
        override fun getNow(): DateTime? = frameTime

        override fun getLocation(): LocationData? {
            // This always asks the location broker for index 0.
            return (getBroker(BrokerType.LOCATION) as LocationBroker).getLocation(0)
        }

        override fun getRenderModule(moduleId: String?): RenderModule? {
            return if (moduleId == null) {
                // A null id returns the root module itself.
                preset?.rootModule
            } else preset?.rootModule?.findModule(moduleId)
        }

        override fun getVisualizerHost(): FontManager? {
            return archive
        }

        ///////////////////////////////////////////////////////////////////////////////////////////////////////
        // OpenGL scene drawing and refresh loop
        ///////////////////////////////////////////////////////////////////////////////////////////////////////

        /**
         * Triggers a render on the render thread, or a canvas draw in preview.
         */
        private fun runUpdate() {
            // A NullPointerException thrown during render or preview drawing is dropped here.
            // Nothing is rescheduled from this path.
            try {
                if (!isPreview) {
                    renderThread.render()
                } else {
                    drawPreview()
                }
            } catch (ignored: NullPointerException) {
            }
        }

        /**
         * Draws a preview of the service on the native canvas. This is more lightweight that an OpenGL context.
         */
        private fun drawPreview()
        {
            val holder = getSurfaceHolder()
            var canvas: Canvas? = null
            try {
                val surface = holder.surface
                if (surface != null && surface.isValid) {
                    // API 26 and above draw the preview on a hardware-accelerated canvas.
                    canvas = if (AppContext.isAtLeast(26)) holder.lockHardwareCanvas() else holder.lockCanvas()
                    if (canvas != null) {
                        preset?.rootModule?.update(updatedFlags)
                        preset?.rootModule?.drawRootView(canvas)
                        // Pending flags are cleared only after the update and draw ran on a locked
                        // canvas. If no canvas was obtained, they stay pending.
                        updatedFlags.clear()
                    }
                }
                else {
                    AppLog.warn(logTag, "Skipping preview redraw, surface not valid")
                }
            }
            catch (e: Exception) {
                AppLog.errorWithCause(logTag, "Unable to render preview", e)
                DebugInfoCollector.report(applicationContext, e)
            }
            finally {
                if (canvas != null) {
                    try {
                        holder.unlockCanvasAndPost(canvas)
                        // The preview keeps redrawing itself every 500ms while it is visible and
                        // no preset is loading.
                        if (loading.not() && contextState.hasRenderFlag(KContext.RenderFlag.VISIBLE)) {
                            scheduleUpdate(Long.MIN_VALUE, 500)
                        }
                    } catch (e: IllegalArgumentException) {
                        // ignore this unlock/post exception, just wait for next draw
                    } catch (e: Exception) {
                        AppLog.errorWithCause(logTag, "Unable to unlock and draw canvas preview", e)
                        DebugInfoCollector.report(applicationContext, e)
                    }
                }
            }
        }

        /**
         * Render all flags in the GL scene
         */
        override fun drawScene() {
            if (renderer == null) {
                return
            }

            // Get the current atomic draw flags and reset them
            synchronized(updatedFlags) {
                // The pending flags are moved into drawFlags under the same lock scheduleUpdate
                // uses. Flags requested while this frame is drawing therefore land in updatedFlags
                // and wait for the next frame.
                drawFlags.addAll(updatedFlags)
                updatedFlags.clear()
            }
            frameTime = DateTime()

            // The time flags are derived from the gap between frameTime and lastUpdate. lastUpdate
            // only advances further down, when a time update was actually consumed.
            drawFlags.addTimeFlags(getAndroidContext(), preset?.updateFlags ?: UpdateFlags.NONE, frameTime, lastUpdate)

            // Set zooming
            if (contextState.setRenderFlag(KContext.RenderFlag.ZOOMING, zoom != 0f)) {
                drawFlags.add(2147483648L)
            }

            // Set visible
            if (contextState.setRenderFlag(KContext.RenderFlag.VISIBLE, isVisible)) {
                drawFlags.add(524288L)
            }

            // Set interactive
            if (!drawFlags.isDrawEmpty() || isBackgroundOnly()) {
                if (contextState.setRenderFlag(KContext.RenderFlag.INTERACTIVE, isDeviceLocked.not())) {
                    drawFlags.add(524288L)
                }
            }

            try {
                // The scene is drawn when it is visible or when memory is not low. Invisible in
                // low memory, the content cache is released instead.
                if (contextState.hasRenderFlag(KContext.RenderFlag.VISIBLE) || lowMemory.not()) {

                    // Scene is only updated when there are flags to draw
                    if (!drawFlags.isDrawEmpty()) {
                        val rootLayer = preset!!.rootModule
                        rootLayer.remeasureIfReady()
                        // needsReload is set by a surface change and by every preset load. The
                        // root is reloaded once here and the flag is then cleared.
                        if (needsReload) {
                            preset!!.rootModule.relayout()
                            renderer!!.applyFlags(drawFlags)
                            needsReload = false
                        }
                        // When updateRoot returns false, each layer is updated one by one and the
                        // flags are applied afterwards.
                        if (renderer!!.updateRoot(rootLayer).not()) {
                            val size = rootLayer.moduleCount
                            for (i in 0 until size) {
                                if (renderer!!.updateLayer(drawFlags, i)) {
                                    if (renderer!!.isLayerDirty(i)) {
                                        requestRender()
                                    }
                                }
                            }
                            renderer!!.applyFlags(drawFlags)
                        }
                        // lastUpdate only moves forward when time flags were consumed. Otherwise
                        // the next frame still sees the same elapsed interval.
                        if (drawFlags.isTimeUpdated()) {
                            lastUpdate = frameTime
                        }
                        onDrawFlags(drawFlags)

                        if (isVisible) {
                            ContentUpdater.getInstance().update(applicationContext)
                            ContentUpdater.getInstance().schedule(applicationContext)
                            if (drawFlags.contains(16384L)) {
                                renderThread.queue { updateVisualizer() }
                            }
                        }
                    }
                    renderer!!.commit()
                    // drawFlags is cleared only after a successful commit. If an exception is
                    // thrown above, the flags are still set when the block below runs.
                    drawFlags.clear()
                    updateVisibleState()
                    requestRender()
                } else {
                    ContentCache.getInstance(applicationContext).release()
                    if (setRenderMode(GLWallpaperService.RENDERMODE_PAUSED)) {
                        queueEvent {
                            renderer!!.flush()
                        }
                    }
                }
            } catch (ignore: IllegalArgumentException) {
            } catch (e: Exception) {
                AppLog.errorWithCause(logTag, "Unable to draw GL scene", e)
                DebugInfoCollector.report(getAndroidContext(), e)
            }

            synchronized(updatedFlags) {
                // Flags left undrawn, for example after an exception, are handed back to
                // updatedFlags so the next frame retries them.
                if (drawFlags.isEmpty().not()) {
                    updatedFlags.addAll(drawFlags)
                    drawFlags.clear()
                }
                // Any update queued while drawing is dropped. The next one is scheduled below, but
                // only while no preset is loading.
                handler.removeCallbacks(updateRunnable)
                // While loading, no refresh is scheduled here. The load path requests its own
                // update when it finishes.
                if (loading.not()) {
                    if (contextState.hasRenderFlag(KContext.RenderFlag.VISIBLE)) {
                        scheduleUpdate(0, computeRefreshDelay())
                    } else {
                        if (NotificationSettings.of(applicationContext).notifyMode === NotifyMode.ALWAYS
                                && DeviceStateUtils.isScreenOn(getAndroidContext()!!)) {
                            // This aligns the next update to the start of the next minute. For
                            // example, if now % 60000 is 15000, the delay is 45000ms.
                            scheduleUpdate(0, (1000 * 60 - System.currentTimeMillis() % (1000 * 60)).toInt())
                        }
                    }
                }
            }
        }

        /**
         * Returns the delay in ms before the next update should occur: the renderer delay when set, otherwise
         * the time until the next second, capped to 200ms in background only mode or when flags are pending
         *
         * @return the time in millis before the next update should occur
         */
        private fun computeRefreshDelay(): Int {
            val now = System.currentTimeMillis()
            // A positive refresh delay from the renderer always takes precedence over the
            // per-second alignment.
            if (renderer != null && renderer!!.getRefreshDelay() > 0) {
                return renderer!!.getRefreshDelay()
            }
            // This aligns the refresh to the next whole second. For example, if now % 1000 is 300,
            // the delay is 700ms.
            return if (isBackgroundOnly().not() && updatedFlags.isEmpty()) {
                (1000 - now % 1000).toInt()
            } else {
                // This is capped at 200ms. For example, if now % 1000 is 300, min(200, 700) gives
                // 200. If it is 900, the delay is 100.
                min(200L, 1000 - now % 1000).toInt()
            }
        }

        /**
         * Starts or stops the audio visualizer depending on preset, settings and music playback
         */
        private fun updateVisualizer() {
            // Only for visualized presets
            if (isPreview.not() && contextState.hasRenderFlag(KContext.RenderFlag.VISIBLE) && preset!!.updateFlags.contains(8589934592L)) {
                val vSettings = VisualizerSettings.getInstance(applicationContext)
                if (!vSettings.isFollowingPlayer) {
                    startVisualizer()
                    return
                }
                val broker = getBroker(BrokerType.MUSIC) as MusicBroker
                if (broker.isPlaying()) {
                    startVisualizer()
                    return
                }
            }
            stopVisualizer()
        }

        private fun startVisualizer() {
            AudioVisualizerManager.register(applicationContext, this)
        }

        private fun stopVisualizer() {
            AudioVisualizerManager.unregister(this)
        }

        /**
         * Computes the update flags resulting from a touch event
         *
         * @param event the motion event
         * @return the update flags resulting from the touch
         */
        private fun touchToFlags(event: MotionEvent?): UpdateFlags {
            // A null result from the gesture adapter becomes UpdateFlags.NONE.
            return gestureAdapter.onTouchEvent(event) ?: UpdateFlags.NONE
        }

        /**
         * Perform an update of the touch state for the given x, y and touch type
         *
         * @param x       the x coordinate of the touched point, in pixels
         * @param y       the y coordinate of the touched point, in pixels
         * @param touchType the touch action
         * @return the update flags resulting from the touch
         */
        @WorkerThread
        private fun touchAt(x: Int, y: Int, touchType: TouchType): UpdateFlags {
            val flags = UpdateFlags()
            touchListener?.onTouch(x, y, touchType, flags)
            return flags
        }

        /**
         * Perform a single tap action
         *
         * @param x x coordinate in pixels
         * @param y y coordinate in pixels
         * @return update flags for the touch event
         */
        private fun singleTapFlags(x: Int, y: Int): UpdateFlags {
            return touchAt(x, y, TouchType.SINGLE_TAP)
        }

        /**
         * Load the default preset displaying a loading text until the real preset loads.
         */
        private fun loadDefaultPreset() {
            // The default preset gets a font manager without an archive. The loading text string
            // is used as the preset content.
            archive = FontManager.RendererBuilder(applicationContext, contextState.variant).build()
            val name = getString(R.string.preset_loading)
            loadPresetFromStream(name.byteInputStream())
        }

        @SuppressLint("CheckResult")
        @AnyThread
        private fun loadPresetAsync(archive: String?) {
            Single.fromCallable { loadPresetArchive(archive) }
                .subscribeOn(AppSchedulers.singleThreadScheduler())
                .observeOn(AppSchedulers.dataScheduler())
                .map { runTime ->
                    AppLog.infoFormatted(logTag, "Loaded preset in %dms", runTime)
                    // In preview these follow-ups are skipped, and only the final update request
                    // is issued.
                    if (isPreview.not()) {
                        renderThread.queue { onPresetLoaded(preset) }
                        renderThread.queue { startStopOrientationSensing() }
                        renderThread.queue { updateVisualizer() }
                        syncPresetFlags(applicationContext)
                    }
                    // This update is what restarts the refresh loop, because drawScene does not
                    // schedule while loading.
                    requestUpdate(Long.MIN_VALUE)
                    true
                }
                .subscribe({ }, {
                    AppLog.warnWithCause(logTag, "Unable to load preset", it)
                    loading = false
                    requestUpdate(Long.MIN_VALUE)
                })
        }

        /**
         * Loads the preset archive, showing a loading preset meanwhile.
         *
         * @param targetArchive the name of the archive to load, null for the current one
         * @return the time taken to load the preset
         */
        @WorkerThread
        private fun loadPresetArchive(targetArchive: String?): Long {
            var presetArchive = targetArchive
            val loadStart = System.currentTimeMillis()
            val manager = ContentLoader.getInstance(applicationContext)
            if (presetArchive == null) {
                presetArchive = manager.getPresetArchive(getScreenState())
            }

            // Prevents any update from this point and until loading is finished
            loading = true

            // A placeholder preset is shown while the archive and its resources are prepared.
            preset = Preset(this, getString(R.string.preset_loading))
            requestUpdate(Long.MIN_VALUE)

            // Load preset resources
            archive = FontManager.RendererBuilder(applicationContext, contextState.variant).withArchive(presetArchive).build()

            // An expired cache is flushed before the new preset loads its content.
            if (AppContext.shouldClearCacheOnLoad()) {
                ContentCache.getInstance(applicationContext).flush()
            }

            val contentBroker: ContentBroker = getBroker(BrokerType.CONTENT) as ContentBroker
            contentBroker.reset()

            val preloadArchive = archive!!.archiveFile
            if (preloadArchive != null) {
                try {
                    // A preload failure is logged and loading continues without the preload.
                    KFileCache.getInstance(applicationContext).preload(applicationContext, preloadArchive)
                } catch (e: IOException) {
                    AppLog.warnWithCause(logTag, "Unable to preload archive: $preloadArchive", e)
                }

            }
            val stream = manager.openPreset(getScreenState())
            loadPresetFromStream(stream)
            return System.currentTimeMillis() - loadStart
        }

        private fun loadPresetFromStream(inputStream: InputStream?) {
            val p = Preset(this, inputStream)
            // Each newly loaded preset is marked so drawScene reloads its root once.
            needsReload = true
            preset = p

            // Launch preset update to load resources only when on home preview
            if (isPreview) {
                val flags = UpdateFlags()
                preset!!.rootModule.update(UpdateFlags.ALL)
                RequestManager.takeUrls(applicationContext, flags)
                preset!!.rootModule.update(flags)
            }

            // The preset's globals report their changes to this engine, its KContext.
            // loading is cleared here for the default preset as well as for archive loads.
            loading = false
        }

        /**
         * Applies new renderer configuration
         */
        private fun applyRenderConfig() {
            renderer?.setCustomRenderer(LiveWallpaperSettings.getInstance(this@WpGLServiceCore.applicationContext).isParallelRenderDisabled.not())
        }

        /**
         * Applies new touch configuration
         */
        private fun applyTouchSettings() {
            touchEnabled = LiveWallpaperSettings.getInstance(this@WpGLServiceCore.applicationContext).isDirectTouchEnabled
            setTouchEventsEnabled(touchEnabled)
        }

        /**
         * Sets the lowMemory flag
         */
        fun setLowMemory(lowMemory: Boolean) {
            this.lowMemory = when {
                // Debug builds can force low memory through a debug flag, which overrides the
                // value passed in.
                BuildEnv.isDebugBuild() && DebugFlags.forContext(applicationContext).isLowMemory -> true
                else -> lowMemory
            }
            // An update is requested so drawScene picks up the new low-memory state.
            requestUpdate(0L)
        }
    }
}
