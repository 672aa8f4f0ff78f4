/*
 * Connects a PresetFeaturesFilterCard to a caller's callback and shows the feature from a
 * PresetFeatureFilter; a null feature can be passed through.
 */
package org.lansaza.lib.loader.model

import org.lansaza.lib.loader.data.PresetFeatureEnum
import org.lansaza.lib.loader.data.PresetFeatureFilter
import org.lansaza.lib.loader.widget.PresetFeaturesFilterCard

class PresetFeaturesFilterCardHolder(
    private val card: PresetFeaturesFilterCard,
    private val onFilterSelected: (PresetFeatureEnum?) -> Unit
) : LoaderViewHolder<PresetFeaturesFilterCard>(card) {

    override fun unbind() {
        super.unbind()
        // Clearing the listener keeps a reused card from calling an old callback.
        card.setOnFeatureSelected(null)
    }

    fun bind(entry: PresetFeatureFilter) {
        card.setOnFeatureSelected {
            onFilterSelected(it)
        }
        card.setFilter(entry.feature)
    }

}
