package org.lansaza.config

import org.lansaza.lib.options.Theme

/** The theme used when none is chosen, under the name some callers use. */
object ThemeDefaults {

    /** Returns [AppConstants.theme], the app's default theme. */
    @JvmStatic
    fun defaultTheme(): Theme = AppConstants.theme
}
