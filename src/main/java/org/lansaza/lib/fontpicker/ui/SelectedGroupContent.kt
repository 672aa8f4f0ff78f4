package org.lansaza.lib.fontpicker.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.runtime.f_2
import androidx.compose.runtime.i_2
import androidx.compose.runtime.l0_2
import androidx.compose.ui.h_2
import org.lansaza.lib.fontpicker.model.FontGroup
import org.lansaza.lib.fontpicker.provider.FontFamilyProvider
import org.lansaza.lib.theme.AppTheme

/**
 * Shows the details of the last selected group, so the content keeps showing while it animates out
 * after selection is cleared.
 */
internal class SelectedGroupContent(
    private val lastGroupSelection : l0_2<FontGroup?>,
    private val fontFamilyProvider : FontFamilyProvider,
    private val fontGroupsListUIEventHandler: (FontGroupsListEvent) -> Unit,
    private val dirty: Int,
) : (AnimatedVisibilityScope, i_2, Int) -> Unit {
    @f_2
    override fun invoke(
        `$this$AnimatedVisibility`: AnimatedVisibilityScope,
        `$composer`: i_2,
        `$changed`: Int,
    ) {
        val lastGroup = lastGroupSelection.currentGroup()
        // The groups differ for the two branches so their slots are kept apart; the null branch
        // emits nothing.
        if (lastGroup != null) {
            `$composer`.C(-2144816390)
            FontGroupDetails(
                lastGroup,
                fontFamilyProvider,
                PaddingKt.m(
                    h_2.U,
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
        // Closes the group opened in either branch; it must run on both paths.
        `$composer`.W()
    }
}
