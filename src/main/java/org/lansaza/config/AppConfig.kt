/*
 * Singleton settings client that reads whether the editor should open at start; its companion
 * builds the single instance from a Context through the private constructor.
 */
package org.lansaza.config

import android.content.Context
import org.lansaza.config.provider.LocalConfigClient
import org.lansaza.lib.utils.SingletonHolder

class AppConfig private constructor(context: Context) : LocalConfigClient(context, true) {

    companion object : SingletonHolder<AppConfig, Context>(::AppConfig) {
        const val preferEditorKey = "settings_on_start_prefer_editor"
    }

    override fun onContentChanged() {
    }

    /**
     * Case-insensitive match, so "TRUE" also counts; a missing value (null) gives false.
     */
    val prefersEditorOnStart
        get() = "true".equals(getString(preferEditorKey, null), true)
}
