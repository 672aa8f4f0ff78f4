package org.lansaza.lib.fontpicker.data

import android.content.Context
import kotlinx.coroutines.flow.Flow
import org.lansaza.lib.fontpicker.model.FontGroup
import org.lansaza.lib.fontpicker.model.FontGroupSource
import org.lansaza.lib.fontpicker.model.FontGroupVariant

/**
 * Defines the contract for a repository that provides font families.
 */
interface FontRepository {

    /**
     * Asynchronously retrieves a flow of font families.
     *
     * @param context The Android context.
     * @return A [Flow] that emits a list of [FontGroup] objects.
     */
    suspend fun getFontFamilies(context: Context): Flow<List<FontGroup>>
    /**
     * A null or unmatched fontId is expected to be reported through the Result instead of thrown.
     */
    suspend fun findFont(context: Context, fontId: String?): Result<FontGroup>

    companion object{

        /**
         * Sample font families, listed three times over.
         */
        val defaultFonts: List<FontGroup> by lazy {
            // Every sample group shares LOCAL as its source.
            val source = FontGroupSource.LOCAL
            // The three groups are concatenated three times, giving nine entries in which each
            // family name repeats, so family names cannot serve as unique keys for this list.
            listOf(
                FontGroup(
                    "AbeZee",
                    "sans-serif",
                    source,
                    listOf(
                        FontGroupVariant("light", "builtin://arial"),
                        FontGroupVariant("regular", "builtin://arial"),
                        FontGroupVariant("bold", "builtin://arial")
                    )
                ),
                FontGroup(
                    "Variant",
                    "serif",
                    source,
                    listOf(
                        FontGroupVariant("bold", "builtin://roboto"),
                        FontGroupVariant("italic", "builtin://roboto")
                    )
                ),
                FontGroup(
                    "Supah",
                    "monospace",
                    source,
                    listOf(
                        FontGroupVariant("monospace", "builtin://roboto")
                    )
                )
            ).let { it + it + it }
        }
    }
}
