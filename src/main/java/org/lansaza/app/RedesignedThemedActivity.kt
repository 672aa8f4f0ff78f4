package org.lansaza.app

import androidx.appcompat.app.AppCompatActivity
import org.lansaza.config.ThemeSettings
import org.lansaza.lib.options.Theme

/**
 * Base of the redesigned (Compose) screens, which draw themselves in the app's theme.
 */
abstract class RedesignedThemedActivity : AppCompatActivity() {

    /** Names this screen, e.g. in the keys of what it stores. */
    abstract val storageKey: String

    /**
     * The theme picked in the app's settings as one of the redesigned themes: [Theme.DARK_NEW]
     * for a dark theme, else [Theme.LIGHT_NEW].
     */
    fun currentTheme(): Theme? =
        if (ThemeSettings.get(this).getTheme().isDark) Theme.DARK_NEW else Theme.LIGHT_NEW
}
