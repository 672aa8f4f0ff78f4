/*
 * Startup initializer that first registers the background-removal filter under its key and then
 * sets up ML Kit. Because registration comes first, the filter stays registered even when setup
 * fails.
 */
package org.lansaza.filter

import android.content.Context

import androidx.startup.Initializer

import imagefilter.ImageFilterRegistry
import mlkitsetup.MlKitSetup
import org.lansaza.filter.mlkit.BackgroundRemover
import org.lansaza.lib.AppLog
import org.lansaza.lib.extensions.logTag

class MlKitFilterInitializer : Initializer<Unit> {

    override fun create(context: Context) {
        AppLog.info(logTag(), "Registering ML Kit image filters")
        ImageFilterRegistry.register(FilterKey.MlKitFilterKey, BackgroundRemover())

        try {
            // Any Exception from setup is swallowed so app startup goes on. The success log line
            // is then skipped.
            MlKitSetup.initialize(context)
            AppLog.info(logTag(), "ML Kit initialized")
        } catch (e: Exception) {
            // Initialization failures are ignored
        }
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
