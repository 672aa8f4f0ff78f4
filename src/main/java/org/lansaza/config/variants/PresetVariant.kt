package org.lansaza.config.variants

import android.content.Context
import androidx.annotation.StringRes
import java.io.InvalidObjectException
import java.util.Locale
import org.lansaza.config.AppResources.StringsR
import org.lansaza.config.BuildEnv
import org.lansaza.lib.KEnvType
import org.lansaza.lib.extensions.dpToPx
import org.lansaza.lib.utils.ScreenMetrics

/**
 * Preset variants
 *
 * @property name                                   Name of the preset variant
 * @property featuredConfigName                     Featured configuration name of the preset variant
 * @property folderName                             Name of the root folder of the preset variant
 * @property fileExtension                          Preset file extension
 * @property contentProviderFilter                  Content provider filter
 * @property storeSearchString                      Store search string
 * @property hasOpaqueBackground                    Has opaque background
 * @property hasPresetBackup                        Whether back-ups are enabled
 * @property singularFriendlyNameResId              String resource for human readable singular variant name
 * @property pluralFriendlyNameResId                String resource for human readable plural variant name
 * @property previewEntryRatio                      Preset preview view ratio
 * @property previewMinHeight                       Minimum preview height in pixels
 * @property previewBackgroundSolidColor            Solid color background in the preview
 * @property previewInvertedInDarkMode              Inverted preview in dark mode
 * @property previewEntryCropToFit                  Crop to fit the preview
 * @property previewEntryGridSpan                   Grid span size
 * @property configJsonFileName                     File name used for the preset JSON manifest in the ZIP file
 * @property localConfigDataPrefix                  Local data name, formatted with the preset id for some variants
 * @property localConfigJsonFileName                Local JSON manifest file name, formatted with the preset id for some variants
 * @property configThumbLandscapeFileName           Name of thumbnail file in landscape orientation
 * @property configThumbPortraitFileName            Name of thumbnail file in portrait orientation
 * @property fitToRenderInfoBoundariesOnFirstLoad   Fit to render info boundaries on first load
 */

data class PresetVariant private constructor(
        val name: String,
        val featuredConfigName: String,
        val folderName: String,
        val fileExtension: String,
        val contentProviderFilter: String,
        val storeSearchString: String,
        val hasOpaqueBackground: Boolean = false,
        val hasPresetBackup: Boolean = false,
        @StringRes val singularFriendlyNameResId: Int,
        @StringRes val pluralFriendlyNameResId: Int,
        val previewEntryRatio: String? = "",
        val previewMinHeight: Int? = null,
        val previewBackgroundSolidColor: Boolean = false,
        val previewInvertedInDarkMode: Boolean = false,
        val previewEntryCropToFit: Boolean = false,
        val previewEntryGridSpan: Int = 1,
        val configJsonFileName: String = "preset.json",
        private val localConfigDataPrefix: String,
        private val localConfigJsonFileName: String = "preset.json",
        val configThumbLandscapeFileName: String = "preset_thumb_landscape.jpg",
        val configThumbPortraitFileName: String = "preset_thumb_portrait.jpg",
        val fitToRenderInfoBoundariesOnFirstLoad: Boolean = false )
{
    companion object {

        private val variants = ArrayList<PresetVariant>()

        /**
         * Return the PresetVariant matching the extension of the given file name
         */
        @JvmStatic
        @Throws(InvalidObjectException::class)
        fun fromFileName(fileName: String): PresetVariant {
            val extension = fileName.trim().removeSuffix(".zip").split('.').last().lowercase(Locale.ROOT)
            return variants.firstOrNull { it.fileExtension == extension }
                ?: throw InvalidObjectException("Invalid variant extension $fileName")
        }

        @JvmStatic
        fun fromFileNameOrDefault(fileName: String?): PresetVariant = fileName
            ?.trim()?.removeSuffix(".zip")?.split('.')?.last()?.lowercase(Locale.ROOT)
            ?.let { extension -> variants.firstOrNull { it.fileExtension == extension } }
            ?: BuildEnv.getAppVariant().defaultPresetVariant

        @JvmStatic
        fun fromFileNameOrNull(fileName: String): PresetVariant? = try {
            fromFileName(fileName)
        } catch (e: Exception) {
            null
        }

        /** Returns the variant named [name] (e.g. "WIDGET"), ignoring case, or null. */
        @JvmStatic
        fun fromName(name: String): PresetVariant? = variants.firstOrNull { it.name.equals(name, true) }

        /** Returns the variant whose root folder is [folderName], or null. */
        @JvmStatic
        fun fromFolderName(folderName: String): PresetVariant? = variants.firstOrNull { it.folderName == folderName }

        /** Returns the preset variant of this build ([BuildEnv.defaultVariant]). */
        @JvmStatic
        fun defaultVariant(): PresetVariant = BuildEnv.defaultVariant

        @JvmStatic
        val widgetVariant: PresetVariant = PresetVariant (
            "WIDGET",
            "featured_kwgt",
            "widgets",
            KEnvType.WIDGET.extension,
            "org.lansaza.provider.WIDGETS",
            "",
            hasPresetBackup = true,
            singularFriendlyNameResId = StringsR.preset_variant_widget_name,
            pluralFriendlyNameResId = StringsR.preset_variant_widget_name_plural,
            previewEntryGridSpan = 2,
            localConfigDataPrefix = "data_widget_%06d",
            localConfigJsonFileName = "widget_%06d.json",
            fitToRenderInfoBoundariesOnFirstLoad = true
        ).also {
            variants.add(it)
        }

        @JvmStatic
        val wallpaperVariant: PresetVariant = PresetVariant (
            "WALLPAPER",
            "featured_klwp",
            "wallpapers",
            KEnvType.WALLPAPER.extension,
            "org.lansaza.provider.WALLPAPERS",
            "",
            hasOpaqueBackground = true,
            singularFriendlyNameResId = StringsR.preset_variant_wallpaper_name,
            pluralFriendlyNameResId = StringsR.preset_variant_wallpaper_name_plural,
            previewEntryRatio = "",
            previewEntryCropToFit = true,
            localConfigDataPrefix = "data_wallpaper"
        ).also {
            variants.add(it)
        }

        @JvmStatic
        val lockscreenVariant: PresetVariant = PresetVariant (
            "LOCKSCREEN",
            "featured_klck",
            "lockscreens",
            KEnvType.LOCKSCREEN.extension,
            "org.lansaza.provider.LOCKSCREENS",
            "",
            hasOpaqueBackground = true,
            singularFriendlyNameResId = StringsR.preset_variant_lockscreen_name,
            pluralFriendlyNameResId = StringsR.preset_variant_lockscreen_name_plural,
            previewEntryRatio = "",
            previewEntryCropToFit = true,
            localConfigDataPrefix = "data_lock"
        ).also {
            variants.add(it)
        }

        @JvmStatic
        val watchfaceVariant: PresetVariant = PresetVariant (
            "WATCHFACE",
            "featured_kwch",
            "watchfaces",
            KEnvType.WATCHFACE.extension,
            "org.lansaza.provider.WATCHFACES",
            "",
            singularFriendlyNameResId = StringsR.preset_variant_watchface_name,
            pluralFriendlyNameResId = StringsR.preset_variant_watchface_name_plural,
            previewEntryRatio = "",
            previewEntryCropToFit = true,
            previewEntryGridSpan = 1,
            localConfigDataPrefix = "data_watch_%06d",
            localConfigJsonFileName = "watch_%06d.json"
        ).also {
            variants.add(it)
        }

        @JvmStatic
        val komponentVariant: PresetVariant = PresetVariant (
            "KOMPONENT",
            "featured_komp",
            "komponents",
            "komp",
            "org.lansaza.provider.KOMPONENTS",
            "Kustom Komponent",
            singularFriendlyNameResId = StringsR.preset_variant_komponent_name,
            pluralFriendlyNameResId = StringsR.preset_variant_komponent_name_plural,
            previewEntryGridSpan = 2,
            configJsonFileName = "komponent.json",
            localConfigDataPrefix = "data_komp",
            configThumbLandscapeFileName = "komponent_thumb.jpg",
            configThumbPortraitFileName = "komponent_thumb.jpg"
        ).also {
            variants.add(it)
        }

        @JvmStatic
        val notificationVariant: PresetVariant = PresetVariant (
            "NOTIFICATION",
            "featured_kntf",
            "notifications",
            KEnvType.NOTIFICATION.extension,
            "org.lansaza.provider.NOTIFICATIONS",
            "Kustom Notification",
            singularFriendlyNameResId = StringsR.preset_variant_notification_name,
            pluralFriendlyNameResId = StringsR.preset_variant_notification_name_plural,
            previewEntryRatio = "",
            previewMinHeight = 64.dpToPx.toInt(),
            previewBackgroundSolidColor = true,
            previewInvertedInDarkMode = true,
            previewEntryGridSpan = 2,
            localConfigDataPrefix = "data_notify_%06d",
            localConfigJsonFileName = "notify_%06d.json",
            fitToRenderInfoBoundariesOnFirstLoad = true
        ).also {
            variants.add(it)
        }
    }

    /** Returns [configJsonFileName], the path of the preset manifest inside a preset archive. */
    fun pathSegment(): String = configJsonFileName

    fun formatDataName(id: Int, suffix: String = "") : String {
        val baseName = when {
            this == widgetVariant -> String.format(Locale.US, localConfigDataPrefix, id)
            this == notificationVariant -> String.format(Locale.US, localConfigDataPrefix, id)
            this == watchfaceVariant -> String.format(Locale.US, localConfigDataPrefix, id)
            else -> localConfigDataPrefix
        }
        return baseName + if (suffix.isNotEmpty()) "_$suffix" else ""
    }

    fun formatJsonName(id: Int) : String {
        return when {
            this == widgetVariant -> String.format(Locale.US, localConfigJsonFileName, id)
            this == notificationVariant -> String.format(Locale.US, localConfigJsonFileName, id)
            this == watchfaceVariant -> String.format(Locale.US, localConfigJsonFileName, id)
            else -> localConfigJsonFileName
        }
    }

    fun getConfigThumbForContext(context: Context?) : String {
        return if (context != null && ScreenMetrics.isLandscape(context))
            configThumbLandscapeFileName else configThumbPortraitFileName
    }
}
