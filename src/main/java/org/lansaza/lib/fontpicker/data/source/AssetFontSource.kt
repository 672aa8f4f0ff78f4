/*
 * Lists font files shipped in the app's fonts asset folder and groups them by family, tagged as
 * local fonts.
 */
package org.lansaza.lib.fontpicker.data.source

import android.content.Context
import java.io.IOException
import java.util.HashMap
import org.lansaza.lib.extensions.logd
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.fontpicker.model.FontGroup
import org.lansaza.lib.fontpicker.model.FontGroupSource
import org.lansaza.lib.fontpicker.model.FontGroupVariant
import org.lansaza.storage.StoragePath

internal class AssetFontSource() : FontSource {

    @Throws(IOException::class)
    override suspend fun fetchFonts(context: Context): List<FontGroup> {
        val families = HashMap<String, FontGroup>()
        // Only direct children of fonts are matched, by .ttf or .otf suffix. If the listing is
        // null the chain is skipped and an empty list is returned.
        context.assets.list("fonts")?.filter {
            it.endsWith(".ttf") || it.endsWith(".otf")
        }?.forEach { path ->
            val uri = StoragePath.assetsUri("fonts/$path").toString()
            val family = FontGroup.getFamilyFromPath(path)
            val style = FontGroup.getStyleFromPath(path)
            logTag().logd {
                "Found on internal assets font $family:$style"
            }
            // Groups come back from the HashMap in no fixed order, but variants within a family
            // keep the listing order.
            if (family !in families.keys) {
                families[family] = FontGroup(
                    family = family,
                    source = FontGroupSource.LOCAL,
                    variants = listOf(FontGroupVariant(style, uri)),
                )
            } else {
                families[family]?.let { old ->
                    families[family] = old.copy(
                        variants = old.variants.toMutableList().apply {
                            add(FontGroupVariant(style, uri))
                        },
                    )
                }
            }
        }
        return families.values.toList()
    }
}
