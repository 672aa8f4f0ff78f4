/*
 * Reads widget layout and refresh preferences from the cached local config and parses them into
 * enum values. Each parsed result is kept in a field until reload() clears it. An unknown stored
 * name falls back to a default after a warning rather than throwing. The companion also lists this
 * package's widget ids through AppWidgetManager, keeping the last good list in shared static
 * state, and fetches one widget's info by querying a content URI built for that id.
 */
package org.lansaza.config

import android.appwidget.AppWidgetManager
import android.content.Context
import android.net.Uri
import org.lansaza.config.provider.CachedLocalConfig
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.AppLog
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.options.WidgetOrientation
import org.lansaza.lib.options.WidgetSizeMode
import org.lansaza.lib.options.WidgetUpdateMode
import org.lansaza.lib.utils.LazyWithArg
import org.lansaza.lib.widget.WidgetInfo

class WidgetSettings private constructor(context: Context) : CachedLocalConfig(context, true) {

    /**
     * Null means not parsed yet. Each getter fills its field on first read and keeps it until
     * reload(), so a setting changed in between is not seen.
     */
    private var cachedOrientation: Int? = null
    private var cachedSizeMode: WidgetSizeMode? = null
    private var cachedUpdateMode: WidgetUpdateMode? = null

    override fun reload() {
        cachedOrientation = null
        cachedSizeMode = null
        cachedUpdateMode = null
    }

    val orientation: Int
        get() {
            if (cachedOrientation == null) {
                // Example: a stored "DEFAULT" gives
                // WidgetOrientation.DEFAULT.getOrientation(context); an unknown name makes valueOf
                // throw, and after logging the same default is used.
                val value = getString(WIDGET_ORIENTATION_KEY, "DEFAULT")
                try {
                    cachedOrientation = WidgetOrientation.valueOf(value).getOrientation(context)
                } catch (e: Exception) {
                    AppLog.warn(logTag, "Cant get widget orientation setting, using default")
                    cachedOrientation = WidgetOrientation.DEFAULT.getOrientation(context)
                }

            }
            return cachedOrientation ?: context.resources.configuration.orientation
        }

    val sizeMode: WidgetSizeMode
        get() {
            if (cachedSizeMode == null) {
                // LOCK is both the default name read here and the fallback when parsing fails.
                val value = getString(WIDGET_SIZE_KEY, "LOCK")
                try {
                    cachedSizeMode = WidgetSizeMode.valueOf(value)
                } catch (e: Exception) {
                    AppLog.warn(logTag, "Cant get widget orientation setting, returning default")
                    cachedSizeMode = WidgetSizeMode.LOCK
                }

            }
            return cachedSizeMode ?: WidgetSizeMode.LOCK
        }

    val updateMode: WidgetUpdateMode
        get() {
            if (cachedUpdateMode == null) {
                val value = getString(WIDGET_UPDATE_KEY, "DEFAULT")
                try {
                    cachedUpdateMode = WidgetUpdateMode.valueOf(value)
                } catch (e: Exception) {
                    AppLog.warn(logTag, "Unable to get widget orientation setting, returning default")
                    cachedUpdateMode = WidgetUpdateMode.DEFAULT
                }

            }
            return cachedUpdateMode ?: WidgetUpdateMode.DEFAULT
        }

    fun isUpdateWhenOff(): Boolean {
        // Only a stored value equal to "true", ignoring case, turns this on.
        return "true".equals(getString(UPDATE_WHEN_OFF_KEY, null), ignoreCase = true)
    }

    companion object : LazyWithArg<WidgetSettings, Context>(::WidgetSettings) {

        const val WIDGET_ORIENTATION_KEY = "settings_widgetorientation"
        const val WIDGET_UPDATE_KEY = "settings_widgetupdate"
        const val WIDGET_SIZE_KEY = "settings_widgetsize"
        const val UPDATE_WHEN_OFF_KEY = "settings_updatewhenoff"
        /**
         * Shared across calls and instances. It is replaced only after a full successful scan, so
         * a failed query returns the previous list, which stays empty until a scan succeeds.
         */
        private var cachedWidgetIds: List<Int> = listOf()

        @JvmStatic
        fun queryWidgetIds(context: Context): List<Int> {
            try {
                val ids = mutableListOf<Int>()
                AppWidgetManager.getInstance(context).run {
                    for (appWidgetProviderInfo in this.installedProviders) {
                        // Keeps only providers from this app's own package, so widgets of other
                        // apps are skipped; a null entry or provider fails the check.
                        if (appWidgetProviderInfo?.provider?.packageName == context.packageName) {
                            getAppWidgetIds(appWidgetProviderInfo.provider).forEach { id ->
                                ids.add(id)
                            }
                        }
                    }
                }
                cachedWidgetIds = ids.toList()
            } catch (e: Exception) {
                AppLog.errorWithCause(logTag, "Unable to get Widget List!", e)
            }
            return cachedWidgetIds
        }

        @JvmStatic
        fun getWidgetInfo(context: Context, widgetId: Int): WidgetInfo {
            // Builds the content URI for this widget id under the default preset variant with the
            // "info" path. WidgetInfo.fromCursor then reads the query result, which
            // ContentResolver.query may return as null.
            val uri = SpaceContentUris.instance.buildContentUri(context, SpaceId(PresetVariant.defaultVariant(), widgetId), "info")
            return WidgetInfo.fromCursor(context.contentResolver.query(Uri.parse(uri), null, null,  null, null), widgetId)
        }
    }
}
