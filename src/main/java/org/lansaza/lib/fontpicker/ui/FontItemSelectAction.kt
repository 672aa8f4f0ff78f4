/*
 * Builds a click callback that sends a variant-selected event for this group and variant each time
 * it runs.
 */
package org.lansaza.lib.fontpicker.ui

import org.lansaza.lib.fontpicker.model.FontGroup
import org.lansaza.lib.fontpicker.model.FontGroupVariant

@Suppress("FunctionNaming")
internal fun fontItemSelectAction(
    model: FontGroup,
    variant: FontGroupVariant,
    onSelect: (FontPickerEvent) -> Unit,
): () -> Unit = {
    onSelect(FontPickerEvent.OnFontVariantSelected(model, variant))
}
