package org.lansaza.lib

/**
 * What the renderer of a service asks of the service that owns the shown preset.
 */
interface RenderCallbacks {

    /** Whether the service runs as a preview (a wallpaper picker's), where nothing is stored. */
    fun isPreviewMode(): Boolean

    /** Draws the scene with the update flags gathered so far. */
    fun drawScene()

    /** Sets the global [globalName] of the shown preset to [globalValue]. */
    fun setGlobal(globalName: String, globalValue: Any)
}
