package org.lansaza.lib.fontpicker.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import org.lansaza.lib.fontpicker.model.FontGroup
import org.lansaza.lib.fontpicker.model.FontGroupVariant
import org.lansaza.lib.fontpicker.provider.FontProvider
import org.lansaza.lib.theme.AppTheme

/**
 * Row builder for a variant list; index must be within variants, otherwise the lookup throws.
 * Label shows the file URI and description the display name, both from the variant.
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
    FontGroupsListUIListItem(
        query = query,
        modifier = variantModifier,
        fontFamilyName = group.familyName,
        label = variant.fileUri,
        description = variant.displayName,
        maxLines = 1,
        fontProvider = fontProvider,
        onClick = fontItemSelectAction(group, variant, onEvent)
    )
}
