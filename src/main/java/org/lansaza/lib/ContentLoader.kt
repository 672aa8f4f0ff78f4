/*
 * Process-wide singleton built on the application context that stores each screen's preset under
 * the display name of the screen's variant. That name picks the json file in the config folder and
 * two string keys, the archive and update prefixes followed by the name, for the source archive
 * and the store time. The store time is set only by storePresetArchive, not by writing through
 * openPresetOutput, so a writer calls both in turn. Pending update flags have their own lock and
 * are read as copies. The other members give fixed refresh thresholds, the weather and air quality
 * providers chosen in the weather settings, and legacy storage paths.
 */
package org.lansaza.lib

import android.content.Context
import java.io.InputStream
import java.io.OutputStream
import org.lansaza.api.preset.PresetInfo
import org.lansaza.config.WeatherSettings
import org.lansaza.config.provider.LocalConfigProvider
import org.lansaza.lib.weather.WeatherProvider

/**
 * Keeps the preset of each screen: its json in the local config "config" folder (the same file
 * the preset manager reads for the screen's space), the archive it came from and the time it was
 * stored; also gathers the update flags the loaded presets asked for.
 */
class ContentLoader private constructor(context: Context) {

    /**
     * Only the application context is kept, so the singleton never holds on to an activity.
     */
    private val appContext: Context = context.applicationContext

    /**
     * This set is also the lock for every read and write of itself.
     */
    private val pendingFlags = UpdateFlags()

    /** Opens the stored preset json of the screen, or returns null when none is stored. */
    fun openPreset(state: KContext.ScreenState): InputStream? =
        LocalConfigProvider.HELPER.openInputStream(appContext, CONFIG_FOLDER, state.variant.displayName)

    /** Opens the stored preset json of the context's screen, or returns null when none is stored. */
    fun openStream(kContext: KContext): InputStream? = openPreset(kContext.screenState)

    /**
     * Opens the preset json of the screen for writing, or returns null when it cannot be written;
     * the time of the screen's last update is set when the preset is stored with
     * [storePresetArchive].
     */
    fun openPresetOutput(state: KContext.ScreenState): OutputStream? =
        LocalConfigProvider.HELPER.openOutputStream(appContext, CONFIG_FOLDER, state.variant.displayName)

    /** Returns the category in the info of the screen's stored preset, or "" when there is none. */
    fun getPresetCategory(state: KContext.ScreenState): String =
        try {
            // use closes the stream even when parsing throws, and the catch turns a malformed
            // preset into "" just like a missing one.
            openPreset(state)?.use { PresetInfo.Builder(it).build().category } ?: ""
        } catch (e: Exception) {
            AppLog.warnWithCause(TAG, "Unable to read preset info", e)
            ""
        }

    /**
     * Records the archive the screen's preset was stored from (null or empty for none) and sets
     * the time of the screen's last update to now.
     */
    fun storePresetArchive(state: KContext.ScreenState, archive: String?) {
        // Keys are the prefix plus the display name, e.g. a variant shown as "Wallpaper" gives
        // preset_archive_Wallpaper and preset_updated_Wallpaper.
        val name = state.variant.displayName
        // null is stored as "", which getPresetArchive reads back as null, so no archive and an
        // empty one look the same.
        LocalConfigProvider.HELPER.putString(appContext, KEY_ARCHIVE + name, archive ?: "")
        // Stored as a decimal string of epoch milliseconds; getLastScreenUpdate parses it and
        // gives 0 for a value that isn't a number.
        LocalConfigProvider.HELPER.putString(appContext, KEY_UPDATED + name, System.currentTimeMillis().toString())
    }

    /** Returns the archive the screen's preset was stored from, or null when none was recorded. */
    fun getPresetArchive(state: KContext.ScreenState): String? =
        LocalConfigProvider.HELPER.getString(appContext, KEY_ARCHIVE + state.variant.displayName, null)
            ?.takeIf { it.isNotEmpty() }

    /** Returns the time the screen's preset was last stored, or 0 when it never was. */
    fun getLastScreenUpdate(state: KContext.ScreenState): Long =
        LocalConfigProvider.HELPER.getString(appContext, KEY_UPDATED + state.variant.displayName, null)
            ?.toLongOrNull() ?: 0L

    /** Returns the time the preset of the context's screen was last stored, or 0 when it never was. */
    fun lastUpdated(kContext: KContext): Long = getLastScreenUpdate(kContext.screenState)

    /** Logs an exported preset. */
    fun onPresetExported(presetInfo: PresetInfo) {
        AppLog.info(TAG, "Preset exported: ${presetInfo.title}")
    }

    /** Adds the update flags a loaded preset asked for to the pending ones. */
    fun setPresetFlags(flags: UpdateFlags?) {
        // Locking on the set itself pairs with getPendingFlags, so a copy never sees a set that is
        // half added.
        synchronized(pendingFlags) { pendingFlags.addAll(flags) }
    }

    /** The page (x, y) that the editor's preview shows, as [setOffset] set it. */
    var previewOffset: android.graphics.Point = android.graphics.Point()
        /**
         * Readers get the Point itself; setOffset swaps in a new one instead of changing it, so a
         * Point a reader already holds keeps its values.
         */
        private set

    /** Sets the page that the editor's preview shows. */
    fun setOffset(x: Int, y: Int) {
        previewOffset = android.graphics.Point(x, y)
    }

    /** Returns a copy of the update flags the loaded presets asked for. */
    fun getPendingFlags(): UpdateFlags = synchronized(pendingFlags) { UpdateFlags().addAll(pendingFlags) }

    /** Weather data older than this (ms) is fetched again once its caller's interval has passed. */
    val weatherCacheMillis: Long
        get() = 15 * 60 * 1000L

    /** Weather data fetched farther than this (km) from the current place is fetched again. */
    val weatherMaxDistanceKm: Double
        get() = 10.0

    /** An address is looked up again only when it is older than this (ms)... */
    val addressUpdateInterval: Long
        get() = 30 * 60 * 1000L

    /** ...and the place moved farther than this (km) from it. */
    val addressUpdateDistance: Float
        get() = 1f

    /** The weather service picked in the weather settings (see [WeatherProvider.forSource]). */
    val weatherProvider: WeatherProvider
        get() = WeatherProvider.forSource(WeatherSettings.get(appContext).weatherSource)

    /**
     * The location tier of the updates: [LocationMode.MID_POWER] while a screen shows ([visible]),
     * [LocationMode.LOW_POWER] in the background.
     */
    fun getLocationMode(visible: Boolean): org.lansaza.lib.options.LocationMode =
        if (visible) org.lansaza.lib.options.LocationMode.MID_POWER else org.lansaza.lib.options.LocationMode.LOW_POWER

    /** The air quality service of the source the weather settings name. */
    fun getAqProvider(): org.lansaza.lib.aqi.AqProvider =
        when (WeatherSettings.get(appContext).aqSource) {
            // The when must cover every air quality source, so a new source fails to compile until
            // it gets a provider here.
            org.lansaza.lib.aqi.AqSource.WAQI -> org.lansaza.lib.aqi.AqProviderWAQI
        }

    /** The app's legacy folders on external storage, by name. */
    val sdFolderAuthorities: List<String>
        get() = listOf("Kustom")

    /** The sub folder [name] of the legacy folder [folder] on external storage. */
    fun getFolderFile(folder: String, name: String): java.io.File =
        java.io.File(java.io.File(android.os.Environment.getExternalStorageDirectory(), folder), name)

    companion object {
        private val TAG = AppLog.tagFor(ContentLoader::class.java)
        // Folder name passed to LocalConfigProvider.HELPER for the preset json files.
        private const val CONFIG_FOLDER = "config"
        // Prefixes of the stored keys; changing them makes the archives and times stored by
        // earlier runs unreadable.
        private const val KEY_ARCHIVE = "preset_archive_"
        private const val KEY_UPDATED = "preset_updated_"

        // Volatile, so the unlocked read in getInstance sees a fully built loader.
        @Volatile
        private var instance: ContentLoader? = null

        /** Returns the shared loader, creating it on first use. */
        @JvmStatic
        fun getInstance(context: Context): ContentLoader =
            instance ?: synchronized(this) {
                // The second check under the lock lets two first callers build a single loader;
                // the application context of the first caller is the one kept.
                instance ?: ContentLoader(context).also { instance = it }
            }

        /** Creates the shared loader when it does not exist yet. */
        @JvmStatic
        fun init(context: Context) {
            // The result is dropped: this is for callers that only want the loader made early.
            getInstance(context)
        }
    }
}
