/*
 * Renders the font group row at one index with the group's family name, its default variant's name
 * and style, and its variant count. It passes a SelectGroupAction built from that default variant
 * as the row's action.
 */
package org.lansaza.lib.fontpicker.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import org.lansaza.lib.fontpicker.model.FontGroup
import org.lansaza.lib.fontpicker.provider.FontFamilyProvider
import org.lansaza.lib.theme.AppTheme

@Composable
internal fun FontGroupsUIListItemContent(
    items: List<FontGroup>,
    index: Int,
    modifier: Modifier,
    fontFamilyProvider: FontFamilyProvider,
    fontGroupsListUIEventHandler: (FontGroupsListEvent) -> Unit,
) {
    // index must lie within items, or this lookup throws.
    val font = items[index]
    val variant = font.defaultVariant
    FontGroupListItem(
        modifier.padding(horizontal = AppTheme.dimens.listItemPadding),
        font.familyName,
        variant.name,
        variant.style,
        font.variantList.size,
        fontFamilyProvider,
        SelectGroupAction(
            fontGroupsListUIEventHandler,
            font,
            variant,
        ),
    )
}
