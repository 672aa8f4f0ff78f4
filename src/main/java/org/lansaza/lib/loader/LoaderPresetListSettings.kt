/*
 * Reads the loader's preset-list settings from a preferences DataStore named loader_settings and
 * turns them into a Settings snapshot holding a discover-section flag and two Uri sets.
 * getSettingsFlow maps the stored preferences through transformPreferences and fills any missing
 * key from the Settings defaults. The companion SingletonHolder builds one instance from a
 * Context, and the companion's keys name the stored entries.
 */
package org.lansaza.lib.loader

import android.content.Context
import android.net.Uri
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import kotlinx.coroutines.flow.Flow
import org.lansaza.lib.DataStoreSettings
import org.lansaza.lib.utils.SingletonHolder

class LoaderPresetListSettings private constructor(
    context: Context
) : DataStoreSettings(context, "loader_settings") {

    /**
     * Data classes
     */
    data class Settings(
        private val shouldShowDiscoverSection: Boolean = true,
        private val recentUriList: HashSet<Uri> = hashSetOf(),
        private val faveUriSet: HashSet<Uri> = hashSetOf(),
    ) {
        val isDiscoverSectionShown: Boolean
            get() = shouldShowDiscoverSection

        val recentUriSet: HashSet<Uri>
            get() = recentUriList

        val faveUriList: HashSet<Uri>
            get() = faveUriSet
    }

    suspend fun getSettingsFlow(): Flow<Settings> = transformPreferences {
        val defaults = Settings()
        // When the key is absent, the flag takes the Settings default, which is true.
        val shouldShowDiscoverSection: Boolean = it[showDiscoverKey] ?: defaults.isDiscoverSectionShown
        // Keeps only the last 100 parsed entries, in the stored set's iteration order. For
        // example, 120 stored strings give 100 Uris, or fewer if equal Uris collapse in the
        // HashSet.
        val recentUriList: HashSet<Uri> =
            it[recentListKey]?.map { str -> Uri.parse(str) }?.takeLast(100)?.toHashSet()
                ?: defaults.recentUriSet
        val faveUriSet: HashSet<Uri> =
            it[faveListKey]?.map { str -> Uri.parse(str) }?.takeLast(100)?.toHashSet()
                ?: defaults.faveUriList
        Settings(
            shouldShowDiscoverSection = shouldShowDiscoverSection,
            recentUriList = recentUriList,
            faveUriSet = faveUriSet,
        )
    }


    companion object :
        SingletonHolder<LoaderPresetListSettings, Context>(::LoaderPresetListSettings) {
        val lastMainFilterKey = stringPreferencesKey("last_main_filter")
        val recentListKey = stringSetPreferencesKey("recent_list")
        val faveListKey = stringSetPreferencesKey("fave_list")
        val showDiscoverKey = booleanPreferencesKey("show_discover")
    }
}
