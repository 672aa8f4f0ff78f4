/*
 * Holds the theme setting as a process-wide singleton over LocalConfigClient. It resolves the
 * stored theme name to a concrete Theme and caches the result until onContentChanged clears it.
 */
package org.lansaza.config

import android.content.Context
import android.content.res.Configuration
import org.lansaza.config.provider.LocalConfigClient
import org.lansaza.lib.options.Theme
import org.lansaza.lib.utils.SingletonHolder

class ThemeConfig private constructor(
    context: Context
) : LocalConfigClient(context, true) {

    companion object : SingletonHolder<ThemeConfig, Context>(
        ::ThemeConfig
    ) {
        const val THEME_KEY = "settings_theme"

        fun isDarkMode(context: Context): Boolean {
            // Null resources or configuration give null, which does not equal UI_MODE_NIGHT_YES,
            // so the result is false.
            val currentNightMode =
                context.resources?.configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK)
            return currentNightMode == Configuration.UI_MODE_NIGHT_YES
        }
    }

    private var theme: Theme? = null

    fun getTheme(skipCache: Boolean = false): Theme {
        // skipCache forces a fresh read. SYSTEM is resolved against the night mode at the time of
        // the read, so a cached result does not follow later system changes unless skipCache is
        // used.
        if (theme == null || skipCache) {
            theme = try {
                when (val themeSetting =
                    Theme.valueOf(getString(THEME_KEY, ThemeDefaults.defaultTheme().toString()))) {
                    Theme.SYSTEM -> resolveSystemTheme()
                    Theme.DEFAULT -> ThemeDefaults.defaultTheme()
                    else -> themeSetting
                }
            } catch (e: IllegalArgumentException) {
                ThemeDefaults.defaultTheme()
            }
        }
        return theme ?: ThemeDefaults.defaultTheme()
    }

    private fun resolveSystemTheme(): Theme {
        return if (isDarkMode(context)) Theme.DARK else Theme.LIGHT
    }

    override fun onContentChanged() {
        theme = null
    }

}
