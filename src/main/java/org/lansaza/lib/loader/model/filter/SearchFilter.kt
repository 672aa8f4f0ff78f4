/*
 * Matches entries against a search text and a set of preset features. The matches method first
 * excludes pack files and every data pack except APK preset packs, and it rejects all entries when
 * both the text and the feature set are empty. It then tests the text through matchesQuery and the
 * features through matchesFeatures.
 */
package org.lansaza.lib.loader.model.filter

import android.content.Context
import org.lansaza.lib.loader.data.APKPresetPack
import org.lansaza.lib.loader.data.BaseLoaderEntry
import org.lansaza.lib.loader.data.DataItem
import org.lansaza.lib.loader.data.PackFileEntry
import org.lansaza.lib.loader.data.PresetFeatureEnum
import org.lansaza.lib.loader.data.PresetFeatureSet
import org.lansaza.lib.loader.data.DataPack
import java.util.EnumSet

class SearchFilter constructor(
        private val text: String,
        val features: EnumSet<PresetFeatureEnum> = EnumSet.noneOf(PresetFeatureEnum::class.java)
) : ListFilter("search") {

    // True when the entry has every selected feature, or matches each feature's label as a query
    private fun matchesFeatures(context: Context, entry: BaseLoaderEntry): Boolean {
        // An empty feature set never matches here, and matches only calls this method when at
        // least one feature is selected.
        if (features.isEmpty()) return false
        // Checking containment comes first, and the per-label queries run only when it fails.
        if (entry.features.containsAll(features)) return true
        for (feature in features) {
            if (!entry.matchesQuery(context, feature.label(context))) {
                return false
            }
        }
        return true
    }

    /**
     * The action item carries the current feature set even when that set is empty.
     */
    override fun createActionItem(context: Context): DataItem? = PresetFeatureSet(features)

    override fun matches(context: Context, entry: BaseLoaderEntry): Boolean {
        if ((entry !is DataPack || entry is APKPresetPack)
                && entry !is PackFileEntry
                && (text.isNotEmpty() || !features.isEmpty())) {
            return when {
                text.isEmpty() && !features.isEmpty() -> matchesFeatures(context, entry)
                features.isEmpty() -> entry.matchesQuery(context, text)
                // When both text and features are set, the text must match first, and the features
                // then decide the result.
                entry.matchesQuery(context, text) -> matchesFeatures(context, entry)
                else -> false
            }
        }
        return false
    }

}
