package org.lansaza.lib.fontpicker.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.ui.Modifier

import org.lansaza.lib.fontpicker.model.FontGroup
import org.lansaza.lib.fontpicker.provider.FontProvider
import org.lansaza.lib.theme.AppTheme

fun LazyListScope.fontGroupItems(
    fontGroups: List<FontGroup>,
    sampleText: String,
    fontProvider: FontProvider,
    onEvent: (FontPickerEvent) -> Unit
) {
    // Each group gets one row. Its preview uses the default variant's file and name, and it shows
    // the total variant count.
    items(fontGroups) { fontGroup ->
        val defaultVariant = fontGroup.defaultVariant
        FontGroupsUIListItem(
            sampleText = sampleText,
            fontFamily = fontGroup.familyName,
            filePath = defaultVariant.fileUri,
            defaultVariantName = defaultVariant.displayName,
            variantCount = fontGroup.variantList.size,
            fontProvider = fontProvider,
            modifier = Modifier.padding(
                horizontal = AppTheme.dimens.listItemHorizontalPadding,
                vertical = AppTheme.dimens.listItemVerticalPadding
            ),
            onItemSelected = {
                // Groups with several variants open the group, single ones select the variant directly
                onEvent(
                    if (fontGroup.variantList.size > 1)
                        FontPickerEvent.FontGroupSelected(fontGroup.searchKey)
                    else
                        FontPickerEvent.FontVariantSelected(fontGroup, defaultVariant))
            }
        )
    }
}
