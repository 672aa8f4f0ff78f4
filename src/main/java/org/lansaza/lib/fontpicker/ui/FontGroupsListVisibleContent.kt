/*
 * Provides AnimatedVisibility content that shows FontGroupsList with the stored groups, provider,
 * scroll state and handler, padded vertically by the theme padding. It ignores the scope and
 * $changed and derives its flags only from dirty.
 */
package org.lansaza.lib.fontpicker.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import org.lansaza.lib.fontpicker.model.FontGroup
import org.lansaza.lib.fontpicker.provider.FontFamilyProvider
import org.lansaza.lib.theme.AppTheme

internal class FontGroupsListVisibleContent(
    private val fontGroups : List<FontGroup>,
    private val fontFamilyProvider : FontFamilyProvider,
    private val scrollState : LazyListState,
    private val fontGroupsListUIEventHandler: (FontGroupsListEvent) -> Unit,
    private val dirty: Int,
) : (AnimatedVisibilityScope, Composer, Int) -> Unit {
    @Composable
    override fun invoke(
        `$this$AnimatedVisibility`: AnimatedVisibilityScope,
        `$composer`: Composer,
        `$changed`: Int,
    ) {
        // Flag example: dirty 64 gives 64 shr 6 = 1, which the 112 and 7168 masks drop. It also
        // gives 64 shl 6 = 4096, which 57344 drops, so the result is just 8.
        FontGroupsList(
            fontGroups,
            fontFamilyProvider,
            Modifier.padding(
                vertical = AppTheme.dimensions(`$composer`, 8).padding()
            ),
            scrollState,
            fontGroupsListUIEventHandler,
            `$composer`,
            (dirty shr 6 and 112) or 8 or (dirty shr 6 and 7168) or (dirty shl 6 and 57344),
            0
        )
    }
}
