/*
 * Merges fonts from an ordered list of sources into one stream and keeps an in-memory index for
 * lookups by id. Collecting the flow from getFontFamilies runs each source in turn, emits its
 * list, then indexes each font. findFont reads only that index, so a font is found only once a
 * collection has passed the source that supplied it.
 */
package org.lansaza.lib.fontpicker.data.impl

import android.content.Context
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import org.lansaza.config.SpaceId
import org.lansaza.lib.AppLog
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.fontpicker.data.FontRepository
import org.lansaza.lib.fontpicker.data.source.ArchiveFontSource
import org.lansaza.lib.fontpicker.data.source.AssetFontSource
import org.lansaza.lib.fontpicker.data.source.FontSource
import org.lansaza.lib.fontpicker.data.source.GoogleFontSource
import org.lansaza.lib.fontpicker.data.source.LegacyExternalFontSource
import org.lansaza.lib.fontpicker.data.source.PresetFontSource
import org.lansaza.lib.fontpicker.data.source.StorageFontSource
import org.lansaza.lib.fontpicker.data.source.SystemFontSource
import org.lansaza.lib.fontpicker.model.FontGroup

internal class FontCatalog(
    spaceId: SpaceId,
    archivePath: String?,
) : FontRepository {

    /**
     * Keyed by searchKey and concurrent because it is written on the IO dispatcher and may be read
     * from other threads.
     */
    private val fontsById: ConcurrentHashMap<String, FontGroup> = ConcurrentHashMap()
    /**
     * This order sets the order of emissions and, for equal keys, lets the later source overwrite
     * the earlier index entry.
     */
    private val sources: List<FontSource> = listOf(
        AssetFontSource(),
        PresetFontSource(spaceId),
        ArchiveFontSource(archivePath?.let { File(it) }),
        SystemFontSource(),
        StorageFontSource(),
        LegacyExternalFontSource(),
        GoogleFontSource(),
    )

    override suspend fun findFont(context: Context, fontId: String?): Result<FontGroup> {
        // A null id or one not yet indexed yields a failure, e.g. a null id gives the message
        // "Font: null not found".
        val font = fontId?.let { fontsById[it] }
        return if (font != null) {
            Result.success(font)
        } else {
            Result.failure(FileNotFoundException("Font: $fontId not found"))
        }
    }

    override suspend fun getFontFamilies(context: Context): Flow<List<FontGroup>> = withContext(
        Dispatchers.IO,
    ) {
        flow {
            sources.forEach { source ->
                try {
                    source.fetchFonts(context).also { fonts ->
                        emit(fonts)
                        // The index is updated after emit returns, possibly before the collector handles the list.
                        fonts.forEach { font ->
                            fontsById[font.searchKey] = font
                        }
                    }
                } catch (e: IOException) {
                    // Only IOException is caught, so a failing source is logged and skipped while
                    // later sources still run; other exceptions end the flow.
                    AppLog.warnWithCause(
                        logTag(),
                        "Unable to scan source: $source",
                        e,
                    )
                }
            }
        }.flowOn(Dispatchers.IO)
    }
}
