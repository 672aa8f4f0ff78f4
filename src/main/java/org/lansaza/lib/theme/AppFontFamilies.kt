package org.lansaza.lib.theme

import androidx.compose.runtime.m1_2
import androidx.compose.ui.text.font.FontFamily

/**
 * Marks the class for Compose stability handling; all three families are read-only properties.
 */
@m1_2
data class AppFontFamilies(
    val textFontFamily: FontFamily,
    val monoFontFamily: FontFamily,
    val headerFontFamily: FontFamily
)
