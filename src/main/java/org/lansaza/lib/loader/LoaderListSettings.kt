/*
 * Reads the loader list's display options from a preferences store named "loader_settings" and
 * turns them into Settings values. The constructor is private, so instances come from the
 * companion, a SingletonHolder that builds one from a Context. getSettingsFlow hands a mapping
 * lambda to transformPreferences, which turns each Preferences snapshot into a Settings by parsing
 * stored enum names.
 */
package org.lansaza.lib.loader

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.preferencesKey
import kotlinx.coroutines.flow.Flow
import org.lansaza.lib.DataStoreSettings
import org.lansaza.lib.loader.options.LoaderListViewStyle
import org.lansaza.lib.options.PreviewBGStyle
import org.lansaza.lib.utils.SingletonHolder

class LoaderListSettings private constructor(context: Context) :
    DataStoreSettings(context, "loader_settings") {

    companion object : SingletonHolder<LoaderListSettings, Context>({
        LoaderListSettings(
            it
        )
    }) {
        // Both keys store enum constant names as strings, so renaming a constant makes earlier
        // stored values fall back to the default.
        val previewBgStyleKey = preferencesKey<String>("preview_bg_style")
        val listViewStyleKey = preferencesKey<String>("list_view_style")

        // The defaults double as fallbacks when a key is absent or its stored text does not parse.
        data class Settings(
            private val previewBGStyle: PreviewBGStyle = PreviewBGStyle.SYSTEM_BACKGROUND,
            private val listViewStyle: LoaderListViewStyle = LoaderListViewStyle.NORMAL
        ) {
            fun readPreviewBgStyle(): PreviewBGStyle = previewBGStyle
            fun readListViewStyle(): LoaderListViewStyle = listViewStyle
        }
    }

    suspend fun getSettingsFlow(): Flow<Settings> {
        return transformPreferences { preferences: Preferences ->
            val defaultSettings = Settings()
            // Unknown or missing stored values fall back to the defaults
            val previewBgStyle = preferences[previewBgStyleKey]
                ?.let {
                    try {
                        // valueOf needs the exact constant name, so a stored "normal" throws and
                        // becomes null.
                        PreviewBGStyle.valueOf(it)
                    } catch (e: IllegalArgumentException) {
                        null
                    }
                }
                ?: defaultSettings.readPreviewBgStyle()
            // Parsed separately from the preview style, so a bad preview value never resets the
            // list style.
            val listViewStyle = preferences[listViewStyleKey]?.let {
                try {
                    LoaderListViewStyle.valueOf(it)
                } catch (e: IllegalArgumentException) {
                    null
                }
            } ?: defaultSettings.readListViewStyle()
            return@transformPreferences Settings(
                previewBGStyle = previewBgStyle,
                listViewStyle = listViewStyle
            )
        }
    }

}
