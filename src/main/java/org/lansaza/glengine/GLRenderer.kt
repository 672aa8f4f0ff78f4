/*
 * Keeps one root layer module and turns it into a single reused ARGB bitmap that onDrawFrame
 * copies to the canvas. The caller sets the root with updateRoot; when that returns false it feeds
 * changes per layer through updateLayer in custom renderer mode, or whole through applyFlags, and
 * then calls commit to redraw the bitmap. The root, the relayout flag, the dirty set and the
 * bitmap are only touched under the instance lock, so updates, commits and draws from different
 * threads never interleave.
 */
package org.lansaza.glengine

import android.graphics.Bitmap
import android.graphics.Canvas
import net.rbgrn.android.glwallpaperservice.GLWallpaperService
import org.lansaza.lib.RenderCallbacks
import org.lansaza.lib.UpdateFlags
import org.lansaza.lib.render.RootLayerModule

/**
 * Renders the preset of a wallpaper engine: the engine's drawScene updates the root module through
 * it and commits a frame, the root module's bitmap, which is drawn on each frame the wallpaper
 * service asks for.
 */
class GLRenderer(callbacks: RenderCallbacks) : GLWallpaperService.Renderer {
    /**
     * Null until updateRoot runs and again after release; commit, applyFlags and updateLayer then
     * do nothing or return false.
     */
    private var root: RootLayerModule? = null
    private var customRenderer = false
    private var relayout = false
    /**
     * Indexes whose layer update reported a change; commit clears them only after it has drawn.
     */
    private val dirtyLayers = HashSet<Int>()
    private var frame: Bitmap? = null

    /** The shortest time in ms between two frames. */
    var frameDelay: Int = DEFAULT_FRAME_DELAY

    /** With the custom renderer the layers of the root are updated one by one, see [updateLayer]. */
    fun setCustomRenderer(customRenderer: Boolean) {
        this.customRenderer = customRenderer
    }

    /**
     * Takes the root module to render. A new root is updated whole, and true is returned.
     * Otherwise false: the caller updates each layer with [updateLayer] and then the root with
     * [applyFlags].
     */
    @Synchronized
    fun updateRoot(rootLayer: RootLayerModule): Boolean {
        // Identity check: this exact root object already had its full update and has a relayout
        // pending.
        if (root === rootLayer) {
            return false
        }
        root = rootLayer
        rootLayer.update(UpdateFlags.ALL)
        relayout = true
        return true
    }

    /**
     * Updates the layer at [index] of the root with [flags], with the custom renderer; without
     * it the root is updated whole by [applyFlags].
     *
     * @return true if the layer was updated
     */
    @Synchronized
    fun updateLayer(flags: UpdateFlags, index: Int): Boolean {
        // A missing root or an index out of range gives null, and so false, instead of throwing.
        val layer = root?.modules?.getOrNull(index)
        if (!customRenderer || layer == null) {
            return false
        }
        // A layer with no change still counts as handled; only a change marks it dirty.
        if (layer.update(flags)) {
            dirtyLayers.add(index)
        }
        return true
    }

    /** Returns true if the layer at [index] changed since the last commit. */
    @Synchronized
    fun isLayerDirty(index: Int): Boolean = dirtyLayers.contains(index)

    /** Updates the root with [flags]. */
    @Synchronized
    fun applyFlags(flags: UpdateFlags) {
        root?.update(flags)
    }

    /** Draws the root module's bitmap: the frame that the next [onDrawFrame] shows. */
    @Synchronized
    fun commit() {
        val rootLayer = root ?: return
        // A pending relayout runs once and is then cleared; otherwise only remeasureIfReady runs.
        if (relayout) {
            rootLayer.relayout()
            relayout = false
        } else {
            rootLayer.remeasureIfReady()
        }
        val state = rootLayer.screenState
        val width = state.widthValue
        val height = state.heightValue
        // With no size yet nothing is drawn, and both the old bitmap and the dirty set stay as
        // they were.
        if (width <= 0 || height <= 0) {
            return
        }
        var bitmap = frame
        // For example, a 1080x1920 bitmap is reused while the size stays the same, and rotating to
        // 1920x1080 allocates a new one.
        if (bitmap == null || bitmap.width != width || bitmap.height != height) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            frame = bitmap
        }
        // Erasing first stops the previous frame from showing through parts that the root view
        // leaves transparent.
        bitmap!!.eraseColor(rootLayer.backgroundColor)
        rootLayer.drawRootView(Canvas(bitmap))
        dirtyLayers.clear()
    }

    /** Draws the last committed frame. */
    @Synchronized
    override fun onDrawFrame(canvas: Canvas) {
        frame?.let { canvas.drawBitmap(it, 0f, 0f, null) }
    }

    /** A global changed: the next commit lays the root out again, as sizes may follow it. */
    @Synchronized
    fun onGlobalChanged(globalName: String?) {
        relayout = true
    }

    /** Returns true while a module of the root animates, so that frames follow each other. */
    @Synchronized
    fun needsContinuousRendering(): Boolean = root?.hasTimeQueue() == true

    /** The time in ms before the next frame while the root animates, else 0. */
    fun getRefreshDelay(): Int = if (needsContinuousRendering()) frameDelay else 0

    /** Frees the committed frame; the next commit draws a new one. */
    @Synchronized
    fun flush() {
        // A recycled bitmap can't be drawn, so the reference is dropped and the next commit
        // allocates a new one.
        frame?.recycle()
        frame = null
    }

    /** Frees the frame and lets the root go. */
    @Synchronized
    fun release() {
        flush()
        root = null
    }

    companion object {
        /**
         * 10 ms allows at most about 100 frames per second while the root animates.
         */
        private const val DEFAULT_FRAME_DELAY = 10
    }
}
