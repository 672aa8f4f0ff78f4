/*
 * Shows one checkable chip for every preset feature, and each setFeatures call rebuilds all of
 * them from the given set. Clicks do not change any state held by the card; they only report a
 * feature, or null, to the listener.
 */
package org.lansaza.lib.loader.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.google.android.material.chip.Chip
import java.util.EnumSet
import org.lansaza.lib.loader.data.PresetFeatureEnum

/**
 * Full-width card with one chip per preset feature; the given features are checked. A click
 * reports the chip's feature, or null when a checked chip is clicked again.
 */
class PresetFeaturesFilterCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LoaderCard(context, attrs, defStyleAttr) {

    override var fullSpan: Boolean = true

    private var onFeatureSelected: ((PresetFeatureEnum?) -> Unit)? = null

    private val chips = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }

    init {
        addView(chips)
    }

    fun setOnFeatureSelected(listener: ((PresetFeatureEnum?) -> Unit)?) {
        onFeatureSelected = listener
    }

    /**
     * All chips are removed and created again, so each call resets every chip's checked state to
     * match selected.
     */
    fun setFeatures(selected: EnumSet<PresetFeatureEnum>) {
        chips.removeAllViews()
        PresetFeatureEnum.values().forEach { feature ->
            chips.addView(Chip(context).apply {
                text = feature.label(context)
                isCheckable = true
                isChecked = selected.contains(feature)
                // The listener is looked up at click time, so one set after setFeatures still
                // receives clicks; a feature already in selected reports null, and any other
                // reports itself.
                setOnClickListener { onFeatureSelected?.invoke(if (selected.contains(feature)) null else feature) }
            })
        }
    }
}
