/*
 * A single handler thread runs the current engine's drawScene and any queued tasks in the order
 * they were posted, so a task never overlaps a draw. The handler is made lazily from the looper,
 * so the thread must be started before render or queue is called.
 */
package org.lansaza.glengine

import android.os.Handler
import android.os.HandlerThread
import org.lansaza.lib.RenderCallbacks

/**
 * The thread where a wallpaper service draws the scene of its engine and runs the engine's work
 * that must not run while a scene is drawn.
 */
class RenderThread : HandlerThread("KRenderThread") {
    @Volatile
    private var engine: RenderCallbacks? = null

    private val handler: Handler by lazy { Handler(looper) }

    /**
     * The volatile engine is read when the task runs, so a draw already queued before shutdown or
     * setEngine(null) does nothing.
     */
    private val renderTask = Runnable { engine?.drawScene() }

    /** Sets the engine whose scene is drawn; null for none. */
    fun setEngine(engine: RenderCallbacks?) {
        this.engine = engine
    }

    /** Draws the engine's scene on this thread; requests made before it runs are drawn once. */
    fun render() {
        handler.removeCallbacks(renderTask)
        handler.post(renderTask)
    }

    /** Runs [task] on this thread. */
    fun queue(task: () -> Unit) {
        handler.post(task)
    }

    /** Stops the thread once the work queued so far has run. */
    fun shutdown() {
        engine = null
        quitSafely()
    }
}
