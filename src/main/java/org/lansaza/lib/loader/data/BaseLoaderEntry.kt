/*
 * Base for loader entries whose identity, ordering and text come from a uri. Subclasses supply the
 * text and timestamps, and matchesQuery searches the title and description.
 */
package org.lansaza.lib.loader.data

import android.content.Context
import android.net.Uri
import java.util.EnumSet

abstract class BaseLoaderEntry : DataItem, Comparable<BaseLoaderEntry> {

    abstract fun getTitle(context: Context): String

    abstract fun getSummary(context: Context): String

    abstract fun getDescription(context: Context): String

    abstract fun getTimestamp(context: Context): Long

    abstract val uri: Uri

    /**
     * The entry uri reduced to scheme, authority and path.
     */
    val baseUri: Uri
        get() = Uri.Builder()
            .scheme(uri.scheme)
            .authority(uri.authority)
            .path(uri.path)
            .build()

    /**
     * Defaults to an empty set; subclasses override this to report features.
     */
    open val features: EnumSet<PresetFeatureEnum>
        get() = EnumSet.noneOf(PresetFeatureEnum::class.java)

    /**
     * Null or blank text never matches. The search ignores case and checks the title first, so
     * getDescription is called only when the title does not contain the text.
     */
    fun matchesQuery(context: Context, text: String?): Boolean =
        if (text.isNullOrBlank()) {
            false
        } else {
            val title = getTitle(context)
            if (title.contains(text, true)) {
                true
            } else {
                val description = getDescription(context)
                description.contains(text, true)
            }
        }

    open val index: Int = 0

    /**
     * Only a DataPack whose uri is equal can compare equal. Any other type makes the cast give
     * null, and the uri is compared against that null.
     */
    override fun equals(other: Any?): Boolean = uri == (other as? DataPack)?.uri

    override fun hashCode(): Int = uri.hashCode()

    override fun toString(): String = uri.toString()

    /**
     * Orders entries by comparing their uri values.
     */
    override fun compareTo(other: BaseLoaderEntry): Int = uri.compareTo(other.uri)
}
