/*
 * Keeps the loader's preview background and list view style as enum names in a preferences
 * DataStore and reads them back as one Styles value. The companion is a SingletonHolder built from
 * a Context and exposes the keys callers pass to set. styles maps the stored strings back to enum
 * constants.
 */
package org.lansaza.lib.loader

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import org.lansaza.lib.DataStoreSettings
import org.lansaza.lib.loader.options.LoaderListViewStyle
import org.lansaza.lib.options.PreviewBGStyle
import org.lansaza.lib.utils.SingletonHolder

/**
 * The loader's look: the background behind the previews and the list view style, stored by enum
 * name in the "loader_settings" store.
 */
class LoaderRepository private constructor(context: Context) :
    DataStoreSettings(context, "loader_settings") {

    /** The stored styles; missing or unknown values read as the defaults. */
    data class Styles(
        val backgroundStyle: PreviewBGStyle = PreviewBGStyle.SYSTEM_BACKGROUND,
        val listViewStyle: LoaderListViewStyle = LoaderListViewStyle.NORMAL
    )

    companion object : SingletonHolder<LoaderRepository, Context>(::LoaderRepository) {
        /**
         * These key names are what is stored on disk. Renaming them makes earlier choices read as
         * the defaults.
         */
        private val previewBgStyle = stringPreferencesKey("preview_bg_style")
        private val listViewStyle = stringPreferencesKey("list_view_style")

        /**
         * Write the enum's name under these keys, since styles matches stored strings against
         * name. A renamed or removed constant makes an old value read as the default.
         */
        fun backgroundStyleKey(): Preferences.Key<String> = previewBgStyle
        fun listViewStyleKey(): Preferences.Key<String> = listViewStyle
    }

    /** Emits the stored styles now and after every change. */
    suspend fun styles(): Flow<Styles> = transformPreferences { prefs ->
        Styles(
            backgroundStyle = PreviewBGStyle.values().firstOrNull { it.name == prefs[previewBgStyle] }
                ?: PreviewBGStyle.SYSTEM_BACKGROUND,
            listViewStyle = LoaderListViewStyle.values().firstOrNull { it.name == prefs[listViewStyle] }
                ?: LoaderListViewStyle.NORMAL
        )
    }

    /** Stores [value] under [key]. */
    suspend fun <T> set(key: Preferences.Key<T>, value: T?) = setValue(key, value)
}
