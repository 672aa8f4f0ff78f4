/*
 * Builds the content lambda for an animated-visibility slot that shows the whole list of font
 * groups, with the search query as the sample text in each preview. The caller passes in the list
 * state, so the caller holds the scroll position rather than this content.
 */
package org.lansaza.lib.fontpicker.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import org.lansaza.lib.fontpicker.model.FontGroup
import org.lansaza.lib.fontpicker.provider.FontProvider
import org.lansaza.lib.theme.AppTheme

@Suppress("FunctionNaming")
@Composable
internal fun animatedErrorAndContent(
    query: String,
    groups: List<FontGroup>,
    fontProvider: FontProvider,
    listState: LazyListState,
    onEvent: (FontPickerEvent) -> Unit
): @Composable AnimatedVisibilityScope.() -> Unit =
    {
        FontGroupsUIList(
            sampleText = query,
            modifier = Modifier.padding(
                vertical = AppTheme.dims.spaceXs
            ),
            fontGroups = groups,
            fontFamilyProvider = fontProvider,
            scrollState = listState,
            fontGroupsListUIEventHandler = onEvent
        )
    }
