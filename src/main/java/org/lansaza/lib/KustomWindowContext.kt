package org.lansaza.lib

import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Build
import android.view.Display.DEFAULT_DISPLAY
import android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
import org.lansaza.config.LocaleSettings
import org.lansaza.lib.extensions.logTag

/**
 * Creates and caches the Kustom Window Context: a configuration context of the application
 * context with the locale applied and, on Android R and later, a window context for application
 * overlays.
 */
object KustomWindowContext {

    private var windowContext: Context? = null

    /**
     * Synchronized so that concurrent callers create the context only once. After the first
     * non-null result it is cached for the process lifetime. If applicationContext is null, the
     * field stays null and the next call tries again.
     */
    @Synchronized
    @JvmStatic
    fun getWindowContext(context: Context): Context? {
        if (windowContext == null) {
            windowContext = context.applicationContext?.let { applicationContext ->
                AppLog.info(logTag(this), "Creating Kustom Window Context")
                val config = applicationContext.resources.configuration
                val configContext = applicationContext.createConfigurationContext(config) ?: applicationContext
                // The locale is applied to the configuration context before any window context is
                // derived from it, so the derived context inherits it.
                LocaleSettings.getInstance(applicationContext).applyLocale(configContext)
                // Window contexts for overlays exist only from Android R. Older versions use the
                // locale-applied configuration context directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val displayManager = applicationContext.getSystemService(DisplayManager::class.java)!!
                    configContext.createDisplayContext(displayManager.getDisplay(DEFAULT_DISPLAY))
                        .createWindowContext(TYPE_APPLICATION_OVERLAY, null)
                } else {
                    configContext
                }
            }
        }
        return windowContext
    }
}
