package org.lansaza.lib.widget

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.widget.RemoteViews

import androidx.annotation.LayoutRes
import androidx.annotation.WorkerThread

import org.lansaza.lib.AppLog
import org.lansaza.lib.KContext
import org.lansaza.lib.UpdateFlags
import org.lansaza.lib.extensions.toPendingIntent
import org.lansaza.lib.render.LayerModule
import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.RootLayerModule

import res.R

/**
 * Base class for RemoteViews-based Android widgets.
 *
 * Implements [KContext] on top of an application context created from the given one.
 */
abstract class BaseRemoteWidget(context: Context) : KContext {

    /**
     * Application context created from the context passed to the constructor
     */
    private val context: Context = KContext.wrapContext(context)

    /*
     * Cache of the modules that have touch events with an action
     */
    private val touchModules = ArrayList<RenderModule>()

    /*
     * The density of the display
     */
    protected abstract val density: Float

    /**
     * Subclasses may override this to use another content layout; it must contain the container
     * and content ids used below.
     */
    @get:LayoutRes
    open val contentLayout: Int
        get() = R.layout.kw_remoteviews_content_center_crop

    /**
     * The application context this widget works with
     */
    override fun getAndroidContext(): Context = context

    /**
     * Create a [Intent] to handle touch events on the widget
     */
    protected abstract fun createClickIntent(
        moduleId: String,
        root: Boolean = false,
    ): Intent

    /**
     * Sets up the touch areas of the widget.
     *
     * Configures the click handler of the root container and adds a touch area
     * for every visible touchable module of the provided root layer module.
     *
     * @param rootModule The root layer module containing touchable children
     * @param rootView The RemoteViews to configure with touch areas
     */
    protected fun setupTouchAreas(
        rootModule: RootLayerModule?,
        rootView: RemoteViews,
    ) {
        // First, setup the root container
        rootView.removeAllViews(R.id.touch_container)

        // Create the root click handler
        val rootId = rootModule?.id ?: ""
        // An empty id is passed when there is no root module, so the root click still gets an
        // intent.
        val rootIntent = createClickIntent(rootId, true)
        rootView.setOnClickPendingIntent(
            R.id.container,
            rootIntent.toPendingIntent(androidContext),
        )

        // Add touch areas for specific modules
        val rect = Rect()
        // These rects are reused for every child, so each child's values must be consumed before
        // the next child is filtered.
        val rectF = RectF()

        // With no root module or no render view, only the root click handler is set and the touch
        // container stays empty.
        rootModule
            ?.rootView
            ?.let { renderView ->
                // Sequence so that each child is laid out right after its own touch rect is computed
                touchModules
                    .asSequence()
                    .filter { it !is RootLayerModule && it.getTouchRect(rect, rectF, renderView) && it.isVisible() }
                    .forEach { child ->
                        val touchEvents = child.touchEvents
                        // A first touch event that carries its own intent is used directly;
                        // otherwise the click is routed back through createClickIntent with the
                        // child's id.
                        val clickIntent =
                            if (!touchEvents.isNullOrEmpty() && touchEvents[0].isIntent) {
                                touchEvents[0].toIntent()
                            } else {
                                createClickIntent(child.id, false)
                            }

                        // Create a separate RemoteViews for each touch area
                        RemoteViews(
                            androidContext.packageName,
                            R.layout.kw_remoteviews_touch_area,
                        ).apply {
                            // Padding insets the touch area to the child's rect: for example, with
                            // density 2, a rect left of 40 in a renderView gives a left padding of
                            // 20.
                            setViewPadding(
                                R.id.touch_padding,
                                (rect.left / density).toInt(),
                                (rect.top / density).toInt(),
                                ((renderView.width - rect.right) / density).toInt(),
                                ((renderView.height - rect.bottom) / density).toInt(),
                            )
                            setOnClickPendingIntent(
                                R.id.touch_area,
                                clickIntent!!.toPendingIntent(androidContext),
                            )
                            // Add this RemoteViews to the touch container
                            rootView.addView(R.id.touch_container, this)
                        }
                    }
            }
    }

    /**
     * Get update flag information for events declared on a specific module
     */
    @WorkerThread
    fun getUpdateFlags(moduleId: String): UpdateFlags {
        // Only modules collected by rebuildTouchCache can be found here, so this must run after
        // the cache is built for the current tree.
        touchModules.find { it.id == moduleId }?.let { module ->
            val flags = UpdateFlags()
            var hasActions = false

            // Each event sees whether an earlier one already acted; the OR keeps hasActions true
            // once any event returns true.
            module.touchEvents?.forEach { event ->
                hasActions = event.execute3(flags, null, hasActions) || hasActions
            }

            // Flags are returned only when at least one event reported an action and something was
            // flagged, so an event that sets flags without acting yields FLAG_UPDATE_NONE.
            return if (hasActions && !flags.isNone) flags else UpdateFlags.FLAG_UPDATE_NONE
        }
        AppLog.warn(WidgetLog.logTag, "Module $moduleId not found in touch cache")
        return UpdateFlags.FLAG_UPDATE_NONE
    }

    /**
     * Rebuild the cache for the module tree
     */
    protected fun rebuildTouchCache(rootModule: RootLayerModule?) {
        // Clearing first keeps modules from a previous tree from matching ids in getUpdateFlags.
        touchModules.clear()
        fillModulesCache(rootModule)
    }

    /**
     * Recursively fill the touch modules cache with modules that have touch events
     */
    private fun fillModulesCache(layerModule: LayerModule?) {
        if (layerModule != null) {
            // A module is added once per event with an action, so a module with several such
            // events appears several times in the cache.
            layerModule.touchEvents?.forEach { event ->
                if (event.hasAction()) {
                    touchModules.add(layerModule)
                }
            }
        }

        // Layer children are walked recursively; other non-null children are checked only for
        // their own events.
        layerModule?.modules?.forEach { layerModuleChild ->
            if (layerModuleChild is LayerModule) {
                fillModulesCache(layerModuleChild)
            } else if (layerModuleChild != null) {
                layerModuleChild.touchEvents?.forEach { event ->
                    if (event.hasAction()) {
                        touchModules.add(layerModuleChild)
                    }
                }
            }
        }
    }

    /**
     * Creates a RemoteViews object with the given bitmap as content.
     */
    fun createRemoteViews(
        bitmap: Bitmap,
        color: Int = Color.TRANSPARENT,
    ): RemoteViews =
        RemoteViews(
            androidContext.packageName,
            contentLayout,
        ).apply {
            // The background color is applied through a reflective setter call, since RemoteViews
            // exposes no direct setter for it; the default leaves the container transparent.
            setInt(R.id.container, "setBackgroundColor", color)
            setImageViewBitmap(R.id.content, bitmap)
        }
}
