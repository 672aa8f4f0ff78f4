/*
 * Identifies a space by preset variant and integer id, and converts it to and from three forms: a
 * folder name, a "kspace" URI and Intent extras. The folder and display names are computed lazily
 * once per instance. parseFolderName and parseUri read back what folderName and toUri produce.
 */
package org.lansaza.config

import android.content.Intent
import android.net.Uri
import org.lansaza.config.variants.PresetVariant

/**
 * Represents the preset variant and id of a space. [toString] converts this object to a
 * `kspace` URI.
 */
data class SpaceId(
    val presetVariant: PresetVariant,
    val id: Int,
) {
    private val lazyName = lazy { presetVariant.formatJsonName(id) }
    /**
     * The id is zero-padded to six digits, so extension "x" with id 42 gives "x_000042"; longer
     * ids are kept whole.
     */
    private val lazyFolderName = lazy { presetVariant.fileExtension + "_" + id.toString().padStart(6, '0') }

    val folderName: String
        get() = lazyFolderName.value

    val displayName: String
        get() = lazyName.value

    /** Same as [id]. */
    val spaceId: Int
        get() = id

    /** Same as [presetVariant]. */
    val variant: PresetVariant
        get() = presetVariant

    /**
     * Converts this space id into a [Uri].
     */
    fun toUri(): Uri =
        Uri.Builder()
            .scheme(scheme)
            .authority(presetVariant.fileExtension)
            .path(id.toString())
            .build()

    override fun toString(): String = toUri().toString()

    companion object {
        private const val scheme = "kspace"

        @JvmStatic
        fun parseFolderName(folderName: String): SpaceId? {
            // Only the first two '_'-separated parts are used, so "x_000042" for a known extension
            // parses back to id 42; an unknown variant or a non-numeric id returns null.
            if (folderName.contains("_")) {
                val elements = folderName.split('_')
                val variant = PresetVariant.fromFileNameOrNull(elements[0])
                val id = elements[1].toIntOrNull()
                if (variant != null && id != null) {
                    return SpaceId(variant, id)
                }
            }
            return null
        }

        /** Same as [parseFolderName]. */
        @JvmStatic
        fun fromFolderName(folderName: String): SpaceId? = parseFolderName(folderName)

        @JvmStatic
        fun parseUri(uriString: String): SpaceId {
            val uri = Uri.parse(uriString)

            // A wrong scheme throws IllegalArgumentException; a missing authority or path segment
            // fails at !!, and a non-numeric segment throws NumberFormatException.
            if (uri.scheme != scheme) {
                throw IllegalArgumentException("Invalid scheme for uri $uri")
            }

            val variant = PresetVariant.fromFileName(uri.authority!!)
            val id = uri.lastPathSegment!!.toInt()
            return SpaceId(variant, id)
        }

        @JvmStatic
        fun toUriString(
            variant: PresetVariant,
            spaceId: Int,
        ) = SpaceId(variant, spaceId).toUri().toString()

        /**
         * Extracts a SpaceId from an [Intent] extra.
         */
        @JvmStatic
        fun fromIntent(intent: Intent): SpaceId? =
            intent.getStringExtra("kustom.extra.SPACE_ID")?.let { parseUri(it) }
                ?: run {
                    // Tried only when the space id string extra is absent. -1 marks a missing
                    // extra, so a widget id wins over a notification id, and an id of -1 cannot be
                    // passed this way.
                    val widgetId = intent.getIntExtra("org.lansaza.extra.widgetId", -1)
                    if (widgetId != -1) {
                        return SpaceId(PresetVariant.widgetVariant, widgetId)
                    }
                    val notificationId = intent.getIntExtra("org.lansaza.extra.notificationId", -1)
                    if (notificationId != -1) {
                        return SpaceId(PresetVariant.notificationVariant, notificationId)
                    }

                    null
                }
    }
}
