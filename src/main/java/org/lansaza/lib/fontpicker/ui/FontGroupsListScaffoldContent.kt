/*
 * Composes FontGroupsListUIContent with the handler unless ($changed and 11) equals 2 and m() is
 * true.
 */
package org.lansaza.lib.fontpicker.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

internal class FontGroupsListScaffoldContent(
    private val fontGroupsListUIEventHandler: (FontGroupsListEvent) -> Unit,
    private val dirty: Int,
) : (Composer, Int) -> Unit {
    @Composable
    override fun invoke(`$composer`: Composer, `$changed`: Int) {
        if (`$changed` and 11 xor 2 != 0 || !`$composer`.m()) {
            // Example: dirty 131072 gives 131072 shr 15 = 4, which the 14 mask keeps.
            FontGroupsListUIContent(fontGroupsListUIEventHandler, `$composer`, dirty shr 15 and 14)
        } else {
            `$composer`.M()
        }
    }
}
