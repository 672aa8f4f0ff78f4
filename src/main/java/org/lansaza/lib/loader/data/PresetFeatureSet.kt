/*
 * Holds a set of selected preset features as a data item, compared and hashed by the set's
 * contents.
 */
package org.lansaza.lib.loader.data

import java.util.EnumSet

class PresetFeatureSet(val selected: EnumSet<PresetFeatureEnum>) : DataItem {


    override fun equals(other: Any?): Boolean {
        return other is PresetFeatureSet && other.selected == selected
    }

    override fun hashCode(): Int {
        return selected.hashCode()
    }
}
