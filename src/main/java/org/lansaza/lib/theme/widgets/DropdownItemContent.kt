/*
 * Supplies a dropdown item's row content as a composable that is called with the item's RowScope
 * and draws text from the map entry it holds.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

internal class DropdownItemContent(
    private val entry: Map.Entry<String, String>
) {
    /**
     * Only the entry's value is shown.
     */
    @Composable
    operator fun invoke(dropdownMenuItem: RowScope) {
        Text(entry.value)
    }
}
