/*
 * Binds a pack header card to the pack of a PackReference and hands it the rate and uninstall
 * callbacks. Unbind clears those callbacks again after the base cleanup, so a recycled card keeps
 * no callbacks from its last pack.
 */
package org.lansaza.lib.loader.model

import org.lansaza.lib.loader.data.APKPresetPack
import org.lansaza.lib.loader.data.PackReference
import org.lansaza.lib.loader.widget.PackHeaderCard

internal class PackHeaderHolder(
    private val card: PackHeaderCard,
    private val onPresetPackRate: (APKPresetPack) -> Unit,
    private val onPresetPackUninstall: (APKPresetPack) -> Unit
) : PresetViewHolder<PackHeaderCard>(card) {

    override fun unbind() {
        super.unbind()
        card.onPresetPackRate = null
        card.onPresetPackUninstall = null
    }

    fun bind(value: PackReference) {
        val pack = value.pack
        card.bindPack(pack)
        card.onPresetPackRate = onPresetPackRate
        card.onPresetPackUninstall = onPresetPackUninstall
    }
}
