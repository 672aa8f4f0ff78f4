/*
 * Emits one FontGroupVariantRow for the variant at index _case of items, with the group's family
 * name, the variant's names and the shared provider. Flags built from $changed and the composer's
 * answers decide whether the row is emitted or M is called. Tapping the row sends VariantSelected
 * with fontGroup and that variant.
 */
package org.lansaza.lib.fontpicker.ui

import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import org.lansaza.lib.fontpicker.model.FontGroup
import org.lansaza.lib.fontpicker.model.FontGroupVariant
import org.lansaza.lib.fontpicker.provider.FontFamilyProvider
import org.lansaza.lib.theme.AppTheme

class FontGroupVariantItem(
    private val items : List<FontGroupVariant>,
    private val modifier : Modifier,
    private val fontGroup : FontGroup,
    private val fontFamilyProvider : FontFamilyProvider,
    private val dirty: Int,
    private val fontGroupsListUIEventHandler: (FontGroupsListEvent) -> Unit,
) : (
    androidx.compose.foundation.lazy.h_2,
    Int,
    Composer,
    Int
) -> Unit {
    @Composable
    override fun invoke(
        `$receiver`: androidx.compose.foundation.lazy.h_2,
        _case: Int,
        `$composer`: Composer,
        `$changed`: Int,
    ) {
        var `$dirty` = `$changed`
        // The bits in mask 14 are filled only when $changed left them all clear: 4 if X(receiver)
        // is true, else 2.
        if (`$dirty` and 14 == 0) {
            `$dirty` = `$dirty` or if (`$composer`.X(`$receiver`)) 4 else 2
        }
        // The index bits are filled the same way: 32 if e(_case) is true, else 16.
        if (`$dirty` and 112 == 0) {
            `$dirty` = `$dirty` or if (`$composer`.e(_case)) 32 else 16
        }
        // This parses as ((dirty and 731) xor 146) != 0, so the else branch runs only when the
        // masked bits equal exactly 146 and m() is true.
        if (`$dirty` and 731 xor 146 != 0 || !`$composer`.m()) {
            // _case must be a valid index into items, or this throws IndexOutOfBoundsException.
            val variant : FontGroupVariant = items[_case]
            // Change flags for the item itself start from the receiver bits only
            var variantDirty = `$dirty` and 14
            // variantDirty holds only bits from mask 14, so this test is always true and 32 or 16
            // is always added.
            if (variantDirty and 112 == 0) {
                variantDirty = variantDirty or if (`$composer`.X(variant)) 32 else 16
            }
            if (variantDirty and 721 xor 144 != 0 || !`$composer`.m()) {
                // Last argument example: dirty 16 gives 16 shl 12 = 65536, kept by the 458752
                // mask, or 24576 = 90112.
                FontGroupVariantRow(
                    PaddingKt.m(
                        modifier,
                        AppTheme.dimensions(`$composer`, 8).padding(),
                        0.0f,
                        2,
                        null
                    ),
                    fontGroup.familyName,
                    variant.displayName,
                    variant.fileName,
                    1,
                    fontFamilyProvider,
                    { fontGroupsListUIEventHandler(FontGroupsListEvent.VariantSelected(fontGroup, variant)) },
                    `$composer`,
                    24576 or (dirty shl 12 and 458752)
                )
            } else {
                `$composer`.M()
            }
        } else {
            `$composer`.M()
        }
    }
}
