/*
 * Click callback for a font group row; each invocation sends exactly one selection event to the
 * handler.
 */
package org.lansaza.lib.fontpicker.ui

import org.lansaza.lib.fontpicker.model.FontGroup
import org.lansaza.lib.fontpicker.model.FontGroupVariant

internal class SelectGroupAction(
    private val fontGroupsListUIEventHandler: (FontPickerEvent) -> Unit,
    private val fontGroup: FontGroup,
    private val variant: FontGroupVariant,
) : () -> Unit {
    override operator fun invoke() {
        selectGroup()
    }

    fun selectGroup() {
        fontGroupsListUIEventHandler(
            if (fontGroup.variantList.size > 1) {
                FontPickerEvent.OnFontGroupSelected(fontGroup.searchKey)
            } else {
                FontPickerEvent.OnFontVariantSelected(fontGroup, variant)
            },
        )
    }
}
