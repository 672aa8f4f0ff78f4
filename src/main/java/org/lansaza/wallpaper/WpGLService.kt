/*
 * Runs the wallpaper as a service whose engine reacts to preset loads and chooses its renderer
 * from the app's settings.
 */
package org.lansaza.wallpaper

import org.lansaza.config.LiveWallpaperSettings
import org.lansaza.lib.UpdateFlags
import org.lansaza.lib.render.Preset

/**
 * The live wallpaper service that the manifest declares: its engine draws the preset of the
 * wallpaper space.
 */
class WpGLService : WpGLServiceCore() {

    /**
     * A new engine on every call.
     */
    override fun createEngine(): WallpaperEngine = WpGLEngine()

    /**
     * Inner, so it reaches the service's applicationContext; usesCustomRenderer reads the setting
     * again on every call.
     */
    inner class WpGLEngine : WallpaperEngine() {

        /** A new preset shows new colours: the system is told to read them again. */
        override fun onPresetLoaded(renderPreset: Preset?) {
            // Runs for every load, even when renderPreset is null.
            notifyColorsChanged()
        }

        /** Nothing follows a draw in this engine. */
        override fun onDrawFlags(flags: UpdateFlags) {
        }

        /** The layers are updated one by one unless parallel rendering is turned off in the settings. */
        override fun usesCustomRenderer(): Boolean =
            LiveWallpaperSettings.getInstance(applicationContext).isParallelRenderDisabled.not()
    }
}
