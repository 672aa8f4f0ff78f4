/*
 * Renders rows of the font list: one helper builds per-index content for a single group's
 * variants, and the other adds one lazy-list item per group. Both draw through
 * FontGroupsUIListItem with the query as sample text and the shared font provider. Both send
 * clicks to the picker's event handler.
 */
package org.lansaza.lib.fontpicker.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import org.lansaza.lib.fontpicker.model.FontGroup
import org.lansaza.lib.fontpicker.model.FontGroupVariant
import org.lansaza.lib.fontpicker.provider.FontProvider
import org.lansaza.lib.theme.AppTheme

/**
 * Returns item content keyed by index, and the index must fall inside variants or the lookup
 * throws. Each row shows a single variant, so its count is fixed at 1, and a click selects that
 * variant through fontItemSelectAction. The horizontal padding is added to the caller's modifier
 * rather than replacing it.
 */
@Suppress("FunctionNaming")
internal fun fontGroupItemContent(
    variants: List<FontGroupVariant>,
    modifier: Modifier,
    group: FontGroup,
    query: String,
    fontProvider: FontProvider,
    onEvent: (FontPickerEvent) -> Unit
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val variant = variants[index]
    val variantModifier = modifier.padding(horizontal = AppTheme.dims.space2xs)
    FontGroupsUIListItem(
        sampleText = query,
        modifier = variantModifier,
        family = group.familyName,
        variantUrl = variant.fileUri,
        variantName = variant.displayName,
        variantCount = 1,
        fontFamilyProvider = fontProvider,
        onItemClick = fontItemSelectAction(group, variant, onEvent)
    )
}

fun LazyListScope.fontGroupItems(
    fontGroups: List<FontGroup>,
    sampleText: String,
    fontProvider: FontProvider,
    onEvent: (FontPickerEvent) -> Unit
) {
    // Each group row previews its default variant and shows the group's total variant count, so a
    // group with 4 variants shows 4. A group with exactly one variant selects it at once instead
    // of opening a variant list.
    items(fontGroups) { fontGroup ->
        val defaultVariant = fontGroup.defaultVariant
        FontGroupsUIListItem(
            sampleText = sampleText,
            family = fontGroup.familyName,
            variantUrl = defaultVariant.fileUri,
            variantName = defaultVariant.displayName,
            variantCount = fontGroup.variantList.size,
            fontFamilyProvider = fontProvider,
            modifier = Modifier.padding(
                horizontal = AppTheme.dims.listItemHorizontalPadding,
                vertical = AppTheme.dims.listItemVerticalPadding
            ),
            onItemClick = {
                // Groups with several variants open the group, single ones select the variant directly
                onEvent(
                    if (fontGroup.variantList.size > 1)
                        FontPickerEvent.OnFontGroupSelected(fontGroup.searchKey)
                    else
                        FontPickerEvent.OnFontVariantSelected(fontGroup, defaultVariant))
            }
        )
    }
}
