/*
 * Provides AnimatedVisibility content that shows FontGroupDetails for the group that currentGroup
 * returns from lastGroupSelection, with a top padding of the theme value. When no group is held,
 * nothing is emitted between the composer's C and W calls.
 */
package org.lansaza.lib.fontpicker.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import org.lansaza.lib.fontpicker.model.FontGroup
import org.lansaza.lib.fontpicker.provider.FontFamilyProvider
import org.lansaza.lib.theme.AppTheme

internal class SelectedGroupContent(
    private val lastGroupSelection : MutableState<FontGroup?>,
    private val fontFamilyProvider : FontFamilyProvider,
    private val fontGroupsListUIEventHandler: (FontGroupsListEvent) -> Unit,
    private val dirty: Int,
) : (AnimatedVisibilityScope, Composer, Int) -> Unit {
    @Composable
    override fun invoke(
        `$this$AnimatedVisibility`: AnimatedVisibilityScope,
        `$composer`: Composer,
        `$changed`: Int,
    ) {
        val lastGroup = lastGroupSelection.currentGroup()
        // Each branch calls C with its own constant and then falls through to the single W below.
        // So every path makes exactly one C call before W.
        if (lastGroup != null) {
            `$composer`.C(-2144816390)
            // Flag example: dirty 1024 gives 1024 shr 6 = 16 from the first term. Then 1024 shl 3
            // = 8192 falls outside 7168, so the result is 16 or 8 = 24.
            FontGroupDetails(
                lastGroup,
                fontFamilyProvider,
                PaddingKt.m(
                    Modifier.U,
                    0.0f,
                    AppTheme.dimensions(`$composer`, 8).padding(),
                    1,
                    null
                ),
                fontGroupsListUIEventHandler,
                `$composer`,
                (dirty shr 6 and 112) or 8 or (dirty shl 3 and 7168),
                0
            )
        } else {
            `$composer`.C(-2064798649)
        }
        `$composer`.W()
    }
}
