package org.lansaza.lib.fontpicker.data

import android.content.Context
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.Flow
import org.lansaza.lib.PreferenceStore
import org.lansaza.lib.utils.LazyWithArg
import org.lansaza.lib.utils.parseGeneric
import org.lansaza.lib.utils.toJsonAny

/**
 * A specialized DataStore settings manager for the FontPicker feature.
 * This class uses the generic PreferenceStore for all data persistence and type conversions.
 */
class FontPickerSettings private constructor(context: Context) : PreferenceStore(context.dataStore
) {

    /**
     * One instance per process is created lazily from the first Context passed in; later calls
     * reuse it regardless of the Context given.
     */
    companion object : LazyWithArg<FontPickerSettings, Context>(::FontPickerSettings) {
        /**
         * The delegate binds one DataStore per file name, so the file "font_picker_settings" must
         * not be opened by a second delegate elsewhere.
         */
        private val Context.dataStore by preferencesDataStore(name = "font_picker_settings")

        /**
         * Filters are stored as one JSON string because Preferences has no map type; it is parsed
         * back with a TypeToken when read.
         */
        private val selectedFiltersKey = stringPreferencesKey("selected_filters")
        private val recentFontsKey = stringSetPreferencesKey("recent_fonts")
        private val scrollIndexKey = intPreferencesKey("scroll_index")
        private val scrollOffsetKey = intPreferencesKey("scroll_offset")

        /**
         * Caps how many font ids saveRecentFonts persists; anything past the first 50 in iteration
         * order is dropped.
         */
        private const val MAX_RECENT_FONTS = 50

        data class SettingsState(
            val selectedFilters: Map<String, String> = emptyMap(),
            val recentFonts: Set<String> = emptySet(),
            val scrollIndex: Int = 0,
            val scrollOffset: Int = 0,
        )
    }

    /**
     * Exposes a flow of the current font picker settings.
     * This uses the inherited `transformData` method from PreferenceStore.
     */
    suspend fun getSettingsFlow(): Flow<SettingsState> = transformData { prefs ->
        SettingsState(
            selectedFilters = prefs[selectedFiltersKey]?.let {
                // The TypeToken keeps the Map<String, String> generic type so Gson can rebuild the
                // map from JSON.
                parseGeneric(it, object : TypeToken<Map<String, String>>() {}.type)
            }
               ?: emptyMap(),
            recentFonts = prefs[recentFontsKey] ?: emptySet(),
            scrollIndex = prefs[scrollIndexKey] ?: 0,
            scrollOffset = prefs[scrollOffsetKey] ?: 0,
        )
    }

    /**
     * The two writes are separate, so a reader can briefly see a new index with the old offset.
     */
    suspend fun saveScrollPosition(index: Int, offset: Int) {
        set(scrollIndexKey, index)
        set(scrollOffsetKey,  offset)
    }

    /**
     * Saves the set of recently used fonts, keeping at most [MAX_RECENT_FONTS] entries.
     * Uses the inherited `set` suspend function from PreferenceStore.
     */
    suspend fun saveRecentFonts(recent: Set<String>) {
        set(recentFontsKey, recent.take(MAX_RECENT_FONTS).toSet())
    }

    /**
     * The map is serialized to JSON here and only decoded again in getSettingsFlow.
     */
    suspend fun saveSelectedFilters(filters: Map<String, String>) = set(selectedFiltersKey, filters.toJsonAny())

    /**
     * Gets the set of recently used fonts.
     * Provides a type-safe way to access a Set<String> preference.
     */
    suspend fun getRecentFonts(): Set<String> = get(recentFontsKey) ?: emptySet()

}
