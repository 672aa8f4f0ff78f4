/*
 * Identifies an on-screen space as a config variant paired with an integer id. It converts that
 * pair to and from three forms: a folder name made of the variant's file extension and a
 * zero-padded id, a kspace URI whose authority is the file extension and whose path is the id, and
 * Intent extras. fromIntent uses a URI string extra first, then a widget id extra, then a
 * notification id extra. Equality and hashing use only the variant and the id, and toString
 * returns the URI form.
 */
package org.lansaza.config

import android.content.Intent
import android.net.Uri
import org.lansaza.config.variants.ConfigVariants

/**
 * Identifier for a space/placement on screen
 */
data class OnScreenSpaceId(val presetVariant: ConfigVariants, val id: Int) {

    companion object {
        private const val SCHEME = "kspace"

        @JvmStatic
        fun fromFolderName(folderName: String) = if (folderName.contains("_")) {
            // Only the first two parts are read, so "x_12_3" gives id 12. An unknown variant or a
            // non-numeric id gives null instead of throwing.
            val parts = folderName.split('_')
            val variant = ConfigVariants.fromFileNameOrNull(parts[0])
            val spaceId = parts[1].toIntOrNull()
            if (variant != null && spaceId != null) {
                OnScreenSpaceId(variant, spaceId)
            } else null
        } else null

        @JvmStatic
        fun fromIntent(intent: Intent): OnScreenSpaceId? {
            val spaceId = intent.getStringExtra("kustom.extra.SPACE_ID")
            return if (spaceId != null) {
                fromUri(spaceId)
            } else {
                // -1 is the sentinel for a missing extra, so a real id of -1 counts as absent.
                val widgetId = intent.getIntExtra("org.lansaza.extra.widgetId", -1)
                if (widgetId != -1) {
                    OnScreenSpaceId(ConfigVariants.widgetVariant, widgetId)
                } else {
                    val notificationId = intent.getIntExtra("org.lansaza.extra.notificationId", -1)
                    if (notificationId != -1) {
                        OnScreenSpaceId(ConfigVariants.notificationVariant, notificationId)
                    } else null
                }
            }
        }


        @JvmStatic
        fun fromUri(uriString: String): OnScreenSpaceId {
            val uri = Uri.parse(uriString)
            if (uri.scheme != SCHEME) {
                throw IllegalArgumentException("Invalid scheme for uri $uri")
            }
            // Unlike fromFolderName, this throws on bad input: a missing authority or path fails a
            // !! check, and a non-numeric path fails toInt.
            return OnScreenSpaceId(
                ConfigVariants.fromFileName(uri.authority!!),
                uri.lastPathSegment!!.toInt()
            )
        }

        @JvmStatic
        fun toUriString(presetVariant: ConfigVariants, id: Int): String {
            return OnScreenSpaceId(presetVariant, id).toUri().toString()
        }
    }

    /**
     * Id 42 gives the padded part 000042, and ids longer than six digits are not cut short.
     */
    val folderName: String by lazy {
        "${presetVariant.fileExtension}_${id.toString().padStart(6, '0')}"
    }

    fun toUri(): Uri {
        return Uri.Builder()
            .scheme(SCHEME)
            .authority(presetVariant.fileExtension)
            .path(id.toString())
            .build()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OnScreenSpaceId) return false

        if (presetVariant != other.presetVariant) return false
        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        var result = presetVariant.hashCode()
        result = 31 * result + id
        return result
    }

    override fun toString(): String {
        return toUri().toString()
    }

}
