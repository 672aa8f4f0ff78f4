/*
 * Builds the content lambda for the animated slot that lists one group's variants, using the query
 * as the sample text.
 */
package org.lansaza.lib.fontpicker.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import org.lansaza.lib.fontpicker.model.FontGroup
import org.lansaza.lib.fontpicker.provider.FontProvider
import org.lansaza.lib.theme.AppTheme

@Suppress("FunctionNaming")
@Composable
internal fun animatedSelectedFontContent(
    selectedGroup: MutableState<FontGroup?>,
    query: String,
    fontProvider: FontProvider,
    onEvent: (FontPickerEvent) -> Unit
): @Composable AnimatedVisibilityScope.() -> Unit = {
    selectedGroup.value?.let {
        // The selected group is read from shared state each time the lambda runs, which lets
        // Compose recompose when the selection changes; while it is null, the slot draws nothing.
        FontGroupVariantsUIList(
            sampleText = query,
            fontGroup = it,
            fontFamilyProvider = fontProvider,
            modifier = Modifier.padding(vertical = AppTheme.dims.space2xs),
            fontGroupsListUIEventHandler = onEvent
        )
    }
}
