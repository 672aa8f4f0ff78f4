// Stand-in for the GLWallpaperService library, which no registry serves: a WallpaperService whose
// engine draws its renderer's frames on a thread of its own. It has no EGL: each frame is drawn on
// the canvas of the engine's surface, as the app's own preview draws.
package net.rbgrn.android.glwallpaperservice

import android.graphics.Canvas
import android.os.Handler
import android.os.HandlerThread
import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder

abstract class GLWallpaperService : WallpaperService() {

    /** Draws the frames of a [GLEngine]. */
    interface Renderer {
        /** Draws one frame on the canvas of the wallpaper's surface. */
        fun onDrawFrame(canvas: Canvas)
    }

    /**
     * An engine that draws its [Renderer]'s frames on its own thread: when asked to
     * ([RENDERMODE_WHEN_DIRTY]), one after another ([RENDERMODE_CONTINUOUSLY]) or not at all
     * ([RENDERMODE_PAUSED]), while it has a surface.
     */
    open inner class GLEngine : Engine() {
        private val glThread = HandlerThread("GLThread").also { it.start() }
        private val glHandler = Handler(glThread.looper)
        private val drawFrame = Runnable { drawFrame() }
        private var renderer: Renderer? = null
        private var renderMode = RENDERMODE_CONTINUOUSLY
        private val surfaceLock = Any()
        private var hasSurface = false

        /** The OpenGL ES version the renderer asks for; this stand-in draws without OpenGL. */
        fun setEGLContextClientVersion(version: Int) {
        }

        /** The sizes of the surface's colour, depth and stencil channels; this stand-in draws on a canvas. */
        fun setEGLConfigChooser(redSize: Int, greenSize: Int, blueSize: Int, alphaSize: Int, depthSize: Int, stencilSize: Int) {
        }

        /** Sets the renderer that draws each frame. */
        fun setRenderer(renderer: Renderer?) {
            this.renderer = renderer
        }

        fun getRenderMode(): Int = renderMode

        /**
         * Sets when frames are drawn.
         *
         * @return true if the mode changed
         */
        fun setRenderMode(renderMode: Int): Boolean {
            if (this.renderMode == renderMode) {
                return false
            }
            this.renderMode = renderMode
            requestRender()
            return true
        }

        /** Asks for a frame to be drawn, unless drawing is paused. */
        fun requestRender() {
            if (renderMode != RENDERMODE_PAUSED) {
                glHandler.removeCallbacks(drawFrame)
                glHandler.post(drawFrame)
            }
        }

        /** Runs [event] on the thread that draws the frames. */
        fun queueEvent(event: Runnable) {
            glHandler.post(event)
        }

        override fun onSurfaceCreated(holder: SurfaceHolder?) {
            super.onSurfaceCreated(holder)
            synchronized(surfaceLock) {
                hasSurface = true
            }
            requestRender()
        }

        override fun onSurfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
            super.onSurfaceChanged(holder, format, width, height)
            requestRender()
        }

        /** Returns once the frame being drawn, if any, is done: no frame is drawn on the surface after. */
        override fun onSurfaceDestroyed(holder: SurfaceHolder?) {
            super.onSurfaceDestroyed(holder)
            synchronized(surfaceLock) {
                hasSurface = false
            }
        }

        override fun onDestroy() {
            super.onDestroy()
            synchronized(surfaceLock) {
                hasSurface = false
            }
            glThread.quitSafely()
        }

        private fun drawFrame() {
            synchronized(surfaceLock) {
                val holder = surfaceHolder
                val target = renderer
                if (!hasSurface || target == null || !holder.surface.isValid) {
                    return
                }
                val canvas = holder.lockHardwareCanvas() ?: return
                try {
                    target.onDrawFrame(canvas)
                } finally {
                    holder.unlockCanvasAndPost(canvas)
                }
            }
            if (renderMode == RENDERMODE_CONTINUOUSLY && isVisible) {
                glHandler.postDelayed(drawFrame, CONTINUOUS_FRAME_MILLIS)
            }
        }
    }

    companion object {
        const val RENDERMODE_WHEN_DIRTY = 0
        const val RENDERMODE_CONTINUOUSLY = 1
        const val RENDERMODE_PAUSED = 2

        /**
         * Continuous frames here are spaced by this fixed delay, counted from the end of each
         * draw, not paced by buffer swaps as on a GL rendering thread. So a frame that takes 10 ms
         * to draw is followed by the next about 26 ms after it began.
         */
        private const val CONTINUOUS_FRAME_MILLIS = 16L
    }
}
