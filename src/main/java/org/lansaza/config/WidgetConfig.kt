/*
 * Reads widget layout and update settings from the inherited config store and, through companion
 * helpers, looks up this app's installed widget ids and queries per-widget info by content URI.
 * Orientation, size mode and update mode are each parsed once from their stored enum name and
 * cached in fields that onContentChanged clears, so a later read parses them again; the
 * update-when-off flag is re-read every time. A stored name that is not a valid enum constant is
 * logged and replaced by a default constant.
 */
package org.lansaza.config

import android.appwidget.AppWidgetManager
import android.content.Context
import android.net.Uri
import org.lansaza.config.provider.LocalConfigClient
import org.lansaza.config.variants.ConfigVariants
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.options.WidgetOrientation
import org.lansaza.lib.options.WidgetSizeMode
import org.lansaza.lib.options.WidgetUpdateMode
import org.lansaza.lib.utils.SingletonHolder
import org.lansaza.lib.widget.WidgetInfo

class WidgetConfig private constructor(context: Context) : LocalConfigClient(context, true) {
    /**
     * Holds the Int produced by WidgetOrientation.getOrientation, not the enum itself.
     */
    private var cachedOrientation: Int? = null
    private var cachedSizeMode: WidgetSizeMode? = null
    private var cachedUpdateMode: WidgetUpdateMode? = null

    override fun onContentChanged() {
        cachedOrientation = null
        cachedSizeMode = null
        cachedUpdateMode = null
    }

    val orientation: Int
        get() {
            if (cachedOrientation == null) {
                val value = getString(
                    ORIENTATION_KEY,
                    "DEFAULT"
                )
                cachedOrientation = try {
                    WidgetOrientation.valueOf(value)
                } catch (e: Exception) {
                    Logger.info(logTag(), "Cant get widget orientation setting, using default")
                    WidgetOrientation.DEFAULT
                }.getOrientation(context)
            }
            // The fallback to the device's current configuration orientation only takes effect if
            // the cache is still null after the block above.
            return cachedOrientation ?: context.resources.configuration.orientation
        }

    val sizeMode: WidgetSizeMode
        get() {
            if (cachedSizeMode == null) {
                val value = getString(
                    SIZE_MODE_KEY,
                    "LOCK"
                )
                cachedSizeMode = try {
                    WidgetSizeMode.valueOf(value)
                } catch (e: Exception) {
                    Logger.info(
                        logTag(),
                        "Cant get widget orientation setting, returning default"
                    )
                    WidgetSizeMode.LOCK
                }
            }
            return cachedSizeMode ?: WidgetSizeMode.LOCK
        }

    val updateMode: WidgetUpdateMode
        get() {
            if (cachedUpdateMode == null) {
                val value = getString(
                    UPDATE_MODE_KEY,
                    "DEFAULT"
                )
                cachedUpdateMode = try {
                    WidgetUpdateMode.valueOf(value)
                } catch (e: Exception) {
                    Logger.info(
                        logTag(),
                        "Unable to get widget orientation setting, returning default"
                    )
                    WidgetUpdateMode.DEFAULT
                }
            }
            return cachedUpdateMode ?: WidgetUpdateMode.DEFAULT
        }

    val isUpdateWhenOff: Boolean
        get() = "true".equals(getString(UPDATE_WHEN_OFF_KEY, null), ignoreCase = true)

    companion object : SingletonHolder<WidgetConfig, Context>(::WidgetConfig) {
        const val ORIENTATION_KEY = "settings_widgetorientation"
        const val UPDATE_MODE_KEY = "settings_widgetupdate"
        const val SIZE_MODE_KEY = "settings_widgetsize"
        const val UPDATE_WHEN_OFF_KEY = "settings_updatewhenoff"
        // Starts empty and holds the last successful result of queryInstalledWidgetIds, which is
        // returned again when a later query throws.
        private var cachedWidgetIds: List<Int> = listOf()

        @JvmStatic
        fun queryInstalledWidgetIds(context: Context): List<Int> {
            return try {
                val appWidgetManager = AppWidgetManager.getInstance(context)
                cachedWidgetIds = buildList {
                    // Keeps only providers from this app's package, then appends every widget id
                    // bound to each of them; for example, two providers with ids [3] and [7, 9]
                    // give [3, 7, 9].
                    appWidgetManager
                        .installedProviders
                        .filter { it?.provider?.packageName == context.packageName }
                        .forEach { provider ->
                            provider?.provider?.let { providerName ->
                                appWidgetManager.getAppWidgetIds(providerName)
                                    .let { widgetIds ->
                                        widgetIds.forEach {
                                            add(it)
                                        }
                                    }
                            }
                        }
                }
                cachedWidgetIds
            } catch (ex: Exception) {
                Logger.errorWithCause(logTag(), "Unable to get Widget List!", ex)
                cachedWidgetIds
            }
        }

        @JvmStatic
        fun queryWidgetInfo(context: Context, widgetId: Int): WidgetInfo {
            // The URI is built from the default config variant and the widget id, with "info" as
            // the last argument, and the resolver's cursor is handed to WidgetInfo.fromCursor
            // together with the id.
            val uri = OnScreenSpaceId(ConfigVariants.defaultVariant(), widgetId)
                .let { ConfigUris.buildUri(context, it, "info") }
                .let { uriString -> Uri.parse(uriString) }

            return WidgetInfo.fromCursor(
                context.contentResolver.query(uri, null, null, null, null),
                widgetId
            )
        }
    }
}
