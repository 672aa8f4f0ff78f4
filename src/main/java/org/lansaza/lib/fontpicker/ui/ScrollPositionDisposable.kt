/*
 * A DisposableEffect result that, when disposed, saves the list's first visible item index and its
 * scroll offset into the view model.
 */
package org.lansaza.lib.fontpicker.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.DisposableEffectResult

@Suppress("FunctionNaming")
internal class ScrollPositionDisposable(
    val listState: LazyListState,
    private val viewModel: FontPickerViewModel
) : DisposableEffectResult {
    /**
     * The state is read at disposal time, so the saved values are the last scroll position before
     * the effect ended.
     */
    override fun dispose() {
        "Storing index: ${listState.firstVisibleItemIndex}"
        viewModel.setVariableAxis(listState.firstVisibleItemIndex, listState.firstVisibleItemScrollOffset)
    }
}
