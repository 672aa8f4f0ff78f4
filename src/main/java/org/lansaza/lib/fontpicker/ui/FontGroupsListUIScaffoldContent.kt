/*
 * Renders the font group list screen body. While the state is loading, it shows only a centered
 * progress indicator; otherwise it shows a search bar stacked above the font group list. Both
 * children get the list event handler, and the search bar also gets the bottom sheet handler.
 */
package org.lansaza.lib.fontpicker.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import org.lansaza.lib.fontpicker.provider.FontFamilyProvider
import org.lansaza.lib.theme.AppTheme

@Composable
internal fun FontGroupsListUIScaffoldContent(
    uiState: FontGroupsListUIState,
    bottomSheetEventHandler: (BottomSheetEvent) -> Unit,
    fontGroupsListUIEventHandler: (FontGroupsListEvent) -> Unit,
    fontFamilyProvider: FontFamilyProvider,
    scrollState: LazyListState,
) {
    if (uiState.isLoading.not()) {
        Column {
            // Each handler is wrapped in a lambda remembered per handler instance, so the same
            // wrapper is reused across recompositions until the caller passes a different handler.
            FontGroupsListUISearchBar(
                uiState,
                Modifier.padding(horizontal = AppTheme.dimens.contentPadding),
                remember(bottomSheetEventHandler) {
                    { event: BottomSheetEvent -> bottomSheetEventHandler(event) }
                },
                remember(fontGroupsListUIEventHandler) {
                    { event: FontGroupsListEvent -> fontGroupsListUIEventHandler(event) }
                },
            )
            // weight(1.0f) gives the list the column height left below the search bar; the list
            // gets the handler unwrapped plus the caller's scroll state.
            FontGroupsUIList(
                uiState.groups,
                uiState.searchText,
                fontGroupsListUIEventHandler,
                fontFamilyProvider,
                Modifier.weight(1.0f),
                scrollState,
            )
        }
    } else {
        // Loading: centered progress indicator filling the available space
        Box(Modifier.fillMaxSize()) {
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center),
                color = AppTheme.colors.progressIndicator,
            )
        }
    }
}
