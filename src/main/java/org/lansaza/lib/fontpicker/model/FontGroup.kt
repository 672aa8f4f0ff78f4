/*
 * Models a font family as its variants, source and category, and maps between families, variants
 * and file names shaped like Family-Style.ext: buildFileName writes them and the companion helpers
 * read family and style back. Lazy values are computed once per instance.
 */
package org.lansaza.lib.fontpicker.model

import java.util.Locale

import org.lansaza.lib.extensions.normalized

import androidx.compose.ui.text.capitalize

data class FontGroup(
        val family: String,
        val category: String = "",
        val source: FontGroupSource,
        val variants: List<FontGroupVariant>
) {
    /**
     * Picks the variant named exactly "regular" (case-sensitive), else the first; a group with no
     * variants throws on first access.
     */
    val defaultVariant: FontGroupVariant by lazy {
        @Suppress("CascadeIf")
        if (variants.any { it.displayName == "regular" }) {
            variants.find { it.displayName == "regular" }!!
        } else {
            variants.first()
        }
    }

    val searchCategory: String
        get() = category

    val familyName: String
        get() = family

    val sourceType: FontGroupSource
        get() = source

    val variantList: List<FontGroupVariant>
        get() = variants

    /** The key that finds this group again: source, family and category, in lower case. */
    val searchKey: String
        get() = lowerKey

    /**
     * Uses the enum name, so GOOGLE, "Roboto", "sans" gives "google:roboto:sans".
     */
    val lowerKey: String by lazy {
        String.format("%s:%s:%s", sourceType, familyName, searchCategory).lowercase(Locale.ROOT)
    }

    /**
     * The extension is the text after the uri's last dot: "bold italic" with "x/Roboto.ttf" gives
     * "Roboto-Bolditalic.ttf", and a variant named regular in any case gives "Roboto.ttf".
     */
    fun buildFileName(variant: FontGroupVariant): String {
        val ext = variant.fileUri.split('.').last()
        val variantName = variant.displayName.takeIf {
            it.lowercase() != "regular"
        }?.let {
            it.capitalize(androidx.compose.ui.text.intl.Locale.current)
        }?.let {
            "-" + it.mapNotNull { ch ->
                ch.takeIf { it.isLetterOrDigit() }
            }.joinToString("").trim()
        } ?: ""
        return "%s%s.%s".format(family, variantName, ext)
    }

    /**
     * Null or blank text matches every group; otherwise spaces are dropped on both sides, so "open
     * sans" matches "Open Sans".
     */
    fun matchesSearch(text: String?): Boolean {
        if (text.isNullOrBlank()) return true
        val search = text.normalized().replace(" ", "")
        return family.normalized().replace(" ", "").contains(search, ignoreCase = true)
    }

    companion object {
        /**
         * "fonts/Roboto-Bold.ttf" gives "bold"; with no hyphen the style is "regular".
         */
        fun getStyleFromPath(path: String): String {
            val filename = path.split('/').last().substringBeforeLast(".")
            return filename.split('-').getOrNull(1)?.lowercase(Locale.getDefault()) ?: "regular"
        }

        fun getFamilyFromPath(path: String): String {
            return path.split('/').last().substringBeforeLast(".")
                    .split('-')
                    .first()
        }
    }
}
