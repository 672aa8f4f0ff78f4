package org.lansaza.lib.editor

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import org.lansaza.lib.DataStoreSettings
import org.lansaza.lib.options.PreviewBGStyle
import org.lansaza.lib.utils.SingletonHolder

class PresetEditorSettings private constructor(context: Context) :
    DataStoreSettings(context, "editor_settings") {

    companion object : SingletonHolder<PresetEditorSettings, Context>(::PresetEditorSettings) {
        /**
         * Data store key holding the preview background style, stored as a string.
         */
        val Key: Preferences.Key<String> = stringPreferencesKey("preview_bg_style")

        /**
         * Defaults to the system background when no style has been stored.
         */
        data class Settings(
            val previewBGStyle: PreviewBGStyle = PreviewBGStyle.SYSTEM_BACKGROUND
        )
    }
}
