/*
 * Loads a typeface for the label and, when that succeeds, clears the downloading flag and
 * publishes the new font family through state.
 */
package org.lansaza.lib.fontpicker.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontFamily
import org.lansaza.lib.fontpicker.provider.FontProvider

@Suppress("FunctionNaming")
internal suspend fun typefaceLoadCoroutine(
    provider: FontProvider,
    label: String,
    isDownloadingGroupState: MutableState<Boolean>,
    fontFamilyState: MutableState<FontFamily>
) {
    // On failure the function returns early, leaving the downloading flag set and the font family
    // unchanged.
    val tf =
        provider.loadTypeface(label).getOrNull() ?: return
    isDownloadingGroupState.value = false
    fontFamilyState.value = FontFamily(tf)
}
