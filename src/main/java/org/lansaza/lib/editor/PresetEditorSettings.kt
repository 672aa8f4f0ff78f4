package org.lansaza.lib.editor

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import org.lansaza.lib.DataStoreSettings
import org.lansaza.lib.options.PreviewBGStyle
import org.lansaza.lib.utils.SingletonHolder

class PresetEditorSettings private constructor(context: Context) :
    DataStoreSettings(context, "editor_settings") {

    /** The stored settings now and after each change. */
    suspend fun settingsFlow(): Flow<Settings> = transformPreferences { prefs ->
        Settings(
            previewBGStyle = prefs[Key]?.let { name -> PreviewBGStyle.values().firstOrNull { it.name == name } }
                ?: PreviewBGStyle.SYSTEM_BACKGROUND,
            exportMode = prefs[ExportModeKey]
        )
    }

    /** Whether an export replaces a file of the same name; null while the user has not decided. */
    suspend fun getOverwriteFiles(): Boolean? = getValue(OverwriteFilesKey)

    suspend fun setOverwriteFiles(overwrite: Boolean) = setValue(OverwriteFilesKey, overwrite)

    /** Stores the name of the last export mode, for the next export screen. */
    suspend fun setExportMode(exportMode: String) = setValue(ExportModeKey, exportMode)

    companion object : SingletonHolder<PresetEditorSettings, Context>(::PresetEditorSettings) {
        /**
         * Data store key holding the preview background style, stored as a string.
         */
        val Key: Preferences.Key<String> = stringPreferencesKey("preview_bg_style")

        private val ExportModeKey: Preferences.Key<String> = stringPreferencesKey("export_mode")
        private val OverwriteFilesKey: Preferences.Key<Boolean> = booleanPreferencesKey("export_overwrite_files")

        /**
         * Defaults to the system background when no style has been stored.
         */
        data class Settings(
            val previewBGStyle: PreviewBGStyle = PreviewBGStyle.SYSTEM_BACKGROUND,
            val exportMode: String? = null
        )
    }
}
