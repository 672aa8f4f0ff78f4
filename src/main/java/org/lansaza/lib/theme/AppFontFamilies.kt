/*
 * Groups the font families the theme uses for body text, monospaced text and headers.
 */
package org.lansaza.lib.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.text.font.FontFamily

@Immutable
data class AppFontFamilies(
    val textFamily: FontFamily,
    val monoFamily: FontFamily,
    val headerFamily: FontFamily
)
