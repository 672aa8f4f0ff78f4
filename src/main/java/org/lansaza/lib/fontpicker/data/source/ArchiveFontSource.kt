/*
 * Reads font entries from a zip archive and groups them by family name, each file becoming one
 * variant of its family. Entries ending in .ttf or .otf become archive URIs, and their family and
 * style come from the entry path. Groups built here are tagged as preset fonts.
 */
package org.lansaza.lib.fontpicker.data.source

import android.content.Context
import java.io.File
import java.io.IOException
import java.util.HashMap
import java.util.zip.ZipFile
import org.lansaza.lib.extensions.logd
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.fontpicker.model.FontGroup
import org.lansaza.lib.fontpicker.model.FontGroupSource
import org.lansaza.lib.fontpicker.model.FontGroupVariant
import org.lansaza.storage.StoragePath

internal class ArchiveFontSource(private val archive: File?) : FontSource {

    @Throws(IOException::class)
    override suspend fun fetchFonts(context: Context): List<FontGroup> {
        val families = HashMap<String, FontGroup>()

        // A null path, a missing file, a directory or an unreadable file skips the scan, and an
        // empty list is returned rather than an exception.
        archive?.takeIf { it.exists() && it.isFile && it.canRead() }?.let {
            ZipFile(it).use { zipFile ->
                zipFile.entries().toList().filter {
                    it.name.endsWith(".ttf") || it.name.endsWith(".otf")
                }.forEach { entry ->
                    val uri = StoragePath.archiveUri(it.absolutePath, entry.name).toString()
                    val family = FontGroup.getFamilyFromPath(entry.name)
                    val style = FontGroup.getStyleFromPath(entry.name)
                    logTag().logd {
                        "Found on archive $archive font $family:$style"
                    }
                    // The first file of a family creates the group, and later ones replace it with
                    // a copy that has one more variant. For example, Regular then Bold entries
                    // give one group with two variants in entry order.
                    if (family !in families.keys) {
                        families[family] = FontGroup(
                            family = family,
                            source = FontGroupSource.PRESET,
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
            }
        }
        return families.values.toList()
    }
}
