/*
 * Reads one stored flag that decides whether the editor is preferred on start; nothing is cached,
 * so reload has nothing to clear.
 */
package org.lansaza.config

import android.content.Context
import org.lansaza.config.provider.CachedLocalConfig
import org.lansaza.lib.utils.SingletonHolder

class PreferEditorSettings private constructor(context: Context) :
    CachedLocalConfig(context, true) {

    companion object : SingletonHolder<PreferEditorSettings, Context>(::PreferEditorSettings) {
        const val PREFER_EDITOR_KEY = "settings_on_start_prefer_editor"
    }

    override fun reload() {
    }

    /**
     * Matches "true" in any case; a missing value arrives as null, and null.equals gives false.
     */
    fun shouldPreferEditor() = getString(PREFER_EDITOR_KEY, null).equals("true", true)
}
