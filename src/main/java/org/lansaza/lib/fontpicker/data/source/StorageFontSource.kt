/*
 * Builds font families from the file names in a "fonts" child of a DocumentFile folder. The
 * grouping is the same as BaseFontSource.listFonts, but it works on names instead of paths. Each
 * font's URI comes from StoragePath.extUri with the relative path "fonts/<name>", not from the
 * DocumentFile. Every group is tagged LOCAL. The folder is the constructor's storage when given,
 * otherwise the one from AppSettings.
 */
package org.lansaza.lib.fontpicker.data.source

import android.content.Context
import androidx.documentfile.provider.DocumentFile
import org.lansaza.config.AppSettings
import org.lansaza.lib.extensions.logd
import org.lansaza.lib.extensions.findOrCreateChild
import org.lansaza.lib.extensions.listFileNames
import org.lansaza.lib.fontpicker.model.FontGroup
import org.lansaza.lib.fontpicker.model.FontGroupSource
import org.lansaza.lib.fontpicker.model.FontGroupVariant
import org.lansaza.storage.StoragePath

class StorageFontSource(
    private val storage: DocumentFile? = null
) : FontSource {

    override suspend fun fetchFonts(context: Context): List<FontGroup> {
        val fontGroupsMap = HashMap<String, FontGroup>()
        // If neither the constructor nor AppSettings yields a folder, the safe calls below skip
        // the scan and an empty list is returned.
        val mainStorage = storage ?: AppSettings.getInstance(context).getDocumentFolder()

        mainStorage?.findOrCreateChild("fonts")
            ?.listFileNames(context)
            ?.forEach { fileName ->

                val fontFileUri = StoragePath.extUri("fonts/$fileName").toString()
                // Unlike the File-based scan, this extension test ignores case, so a name like
                // Font.TTF is accepted.
                if (fileName.endsWith(".ttf", ignoreCase = true) ||
                    fileName.endsWith(".otf", ignoreCase = true)
                ) {
                    // Possible font file
                    val family = FontGroup.getFamilyFromPath(fileName)
                    // Family and style are derived from the bare file name, since no directory
                    // path is available here.
                    val style = FontGroup.getStyleFromPath(fileName)
                    logd { "Found in $fileName font $family:$style" }
                    // Add to font list
                    if (!fontGroupsMap.keys.contains(family)) {
                        // New font family added with this variant
                        fontGroupsMap[family] = FontGroup(
                            family = family,
                            source = FontGroupSource.LOCAL,
                            variants = listOf(FontGroupVariant(style, fontFileUri))
                        )
                    } else {
                        // Family already exists, merge the variant into it
                        fontGroupsMap[family]?.let { fontGroup ->
                            val mutableVariants = fontGroup.variants.toMutableList()
                            mutableVariants.add(FontGroupVariant(style, fontFileUri))
                            // A copy replaces the stored group, so earlier variants are kept and
                            // this one is added at the end.
                            fontGroupsMap[family] = fontGroup.copy(variants = mutableVariants)
                        }
                    }
                }
            }

        // The order follows the HashMap, not the folder listing.
        return fontGroupsMap.values.toList()
    }
}
