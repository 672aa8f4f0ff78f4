/*
 * Describes one space in a list, identified only by its id; the variant defaults to the id's own
 * variant unless one is passed in.
 */
package org.lansaza.lib.loader.data

import android.net.Uri
import org.lansaza.config.SpaceId
import org.lansaza.config.variants.PresetVariant

data class ActiveSpaceEntry(
    val id: SpaceId,
    val title: CharSequence,
    val description: CharSequence,
    val configured: Boolean,
    val previewUri: Uri?,
    val canDeleteSpace: Boolean = false,
    override val variant: PresetVariant = id.variant
) : DataItem, VariantProvider {

    /**
     * Equality and hash use only the id, so two entries with different titles or preview uris
     * still count as the same entry.
     */
    override fun equals(other: Any?): Boolean = other is ActiveSpaceEntry && other.id == id

    override fun hashCode(): Int = id.hashCode()

}
