/*
 * Wraps an ActiveSpaceEntry as the current space. Its identity and hash follow the wrapped entry's
 * id, and its description is that id as a uri string.
 */
package org.lansaza.lib.loader.data

import org.lansaza.config.variants.PresetVariant

data class CurrentSpaceEntry(
    val activeSpaceEntry: ActiveSpaceEntry,
    override val variant: PresetVariant = activeSpaceEntry.variant
) : DataItem, VariantProvider {

    /**
     * Recomputed from the id on every read.
     */
    val description: String
        get() = activeSpaceEntry.id.toUri().toString()

    /**
     * Compares only the wrapped entries' ids, so a different variant does not change equality.
     */
    override fun equals(other: Any?): Boolean =
        other is CurrentSpaceEntry && other.activeSpaceEntry.id == activeSpaceEntry.id

    override fun hashCode(): Int = activeSpaceEntry.id.hashCode()

}
