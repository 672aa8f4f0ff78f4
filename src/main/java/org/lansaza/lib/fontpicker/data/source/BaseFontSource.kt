/*
 * Scans local directories for .ttf and .otf files and groups them into font families, one
 * FontGroup per family name. Subclasses pass their directories and source tag to listFonts from
 * fetchFonts. Each file's family and style come from FontGroup's path helpers, and each file
 * becomes a variant holding its file URI string.
 */
package org.lansaza.lib.fontpicker.data.source

import android.net.Uri
import org.lansaza.lib.extensions.logd
import org.lansaza.lib.fontpicker.model.FontGroup
import org.lansaza.lib.fontpicker.model.FontGroupSource
import org.lansaza.lib.fontpicker.model.FontGroupVariant
import java.io.File

abstract class BaseFontSource : FontSource {

    /**
     * List all fonts found in the provided paths, with the given source
     */
    protected fun listFonts(paths: List<String>, source: FontGroupSource = FontGroupSource.LOCAL): List<FontGroup> {
        // Keyed by family, so all files of one family, even from different directories, share one
        // group. The result follows HashMap order and is not sorted.
        val fontGroupsMap = HashMap<String, FontGroup>()
        paths.map { File(it) }
            .filter { it.exists() && it.isDirectory }
            .flatMap {
                // Only direct children are scanned. A null from listFiles becomes an empty list.
                // The extension check is case-sensitive, so a file ending in .TTF is skipped.
                it.listFiles()
                    ?.filter { file -> file.extension == "ttf" || file.extension == "otf" }
                    .orEmpty()
            }.forEach {

                // Possible font file
                val family = FontGroup.getFamilyFromPath(it.path)
                val style = FontGroup.getStyleFromPath(it.path)
                logd { "Found in ${it.parentFile?.path} font $family:$style" }
                // Add to font list
                if (!fontGroupsMap.keys.contains(family)) {
                    // New font family added with this variant
                    fontGroupsMap[family] = FontGroup(
                        family = family,
                        source = source,
                        variants = listOf(FontGroupVariant(style, Uri.fromFile(it).toString()))
                    )
                } else {
                    // Family already exists, merge the variant into it
                    fontGroupsMap[family]?.let { fontGroup ->
                        val mutableVariants = fontGroup.variants.toMutableList()
                        mutableVariants.add(FontGroupVariant(style, Uri.fromFile(it).toString()))
                        // The stored group is replaced by a copy with one more variant. A
                        // directory listed twice in paths adds its files twice.
                        fontGroupsMap[family] = fontGroup.copy(variants = mutableVariants)
                    }
                }
            }

        return fontGroupsMap.values.toList()
    }
}
