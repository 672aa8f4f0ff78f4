/*
 * Resolves the app theme from a stored enum name, mapping SYSTEM to the current night mode and
 * DEFAULT to AppConstants.theme. The resolved theme is memoized until reload runs or a caller
 * passes skipCache.
 */
package org.lansaza.config

import android.content.Context
import android.content.res.Configuration
import org.lansaza.config.provider.CachedLocalConfig
import org.lansaza.lib.options.Theme
import org.lansaza.lib.utils.SingletonHolder

class ThemeSettings private constructor(context: Context) :
    CachedLocalConfig(context, true) {

    private var cachedTheme: Theme? = null

    companion object : SingletonHolder<ThemeSettings, Context>(::ThemeSettings) {
        const val THEME_KEY = "settings_theme"

        /**
         * Keeps only the night bits of uiMode; if resources, configuration or uiMode is null, the
         * comparison fails and the result is false.
         */
        fun isSystemDarkMode(context: Context): Boolean =
            context.resources?.configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES
    }

    override fun reload() {
        cachedTheme = null
    }

    /**
     * SYSTEM is cached already resolved to DARK or LIGHT, so a later night-mode change shows only
     * after reload or a call with skipCache set to true.
     */
    fun getTheme(skipCache: Boolean = false): Theme {
        if (cachedTheme == null || skipCache) {
            cachedTheme =
                try {
                    when (val theme = Theme.valueOf(getString(THEME_KEY, AppConstants.theme.toString()))) {
                        Theme.SYSTEM -> currentSystemTheme()
                        Theme.DEFAULT -> AppConstants.theme
                        else -> theme
                    }
                } catch (ignored: IllegalArgumentException) {
                    AppConstants.theme
                }
        }
        return cachedTheme ?: AppConstants.theme
    }

    private fun currentSystemTheme(): Theme =
        if (isSystemDarkMode(context)) Theme.DARK else Theme.LIGHT
}
