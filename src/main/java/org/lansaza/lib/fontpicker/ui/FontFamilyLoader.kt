/*
 * Loads a typeface for one font variant and publishes it to Compose state as a single-typeface
 * FontFamily.
 */
package org.lansaza.lib.fontpicker.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontFamily
import org.lansaza.lib.fontpicker.provider.FontProvider

internal suspend fun loadFontFamily(
    fontFamilyProvider: FontProvider,
    variantUrl: String,
    fontFamilyState: MutableState<FontFamily?>
) {
    val typeface = fontFamilyProvider.loadTypeface(variantUrl)
        .getOrNull()
    val fontFamily = typeface?.let { FontFamily(it) }
    fontFamilyState.value = fontFamily
}
