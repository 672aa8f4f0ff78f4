/*
 * Binds a PresetFeatureSet into a PresetFeaturesFilterCard, showing the selected features and
 * passing each choice, which may be null, to onFilterSelected; unbind removes that callback.
 */
package org.lansaza.lib.loader.model

import org.lansaza.lib.loader.data.PresetFeatureEnum
import org.lansaza.lib.loader.data.PresetFeatureSet
import org.lansaza.lib.loader.widget.PresetFeaturesFilterCard

class FeaturesFilterHolder(private val card: PresetFeaturesFilterCard, private val onFilterSelected: (PresetFeatureEnum?) -> Unit) :
    PresetViewHolder<PresetFeaturesFilterCard>(card) {

    override fun unbind() {
        super.unbind()
        card.setOnFeatureSelected(null)
    }

    fun bind(
        entry: PresetFeatureSet
    ) {
        card.setOnFeatureSelected {
            onFilterSelected(it)
        }
        card.setFeatures(entry.selected)
    }
}
