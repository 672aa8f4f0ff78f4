/*
 * Returns a composable lambda that draws the font list's top bar, wired to the picker's event
 * handler.
 */
package org.lansaza.lib.fontpicker.ui

import androidx.compose.runtime.Composable

@Suppress("FunctionNaming")
@Composable
internal fun scaffoldContentRenderer(
    onEvent: (FontPickerEvent) -> Unit
): @Composable () -> Unit = {
    FontGroupsListUITopBar(onEvent)
}
