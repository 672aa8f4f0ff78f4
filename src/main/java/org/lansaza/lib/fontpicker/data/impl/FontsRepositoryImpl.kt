/*
 * Collects font groups from a fixed, ordered list of sources and caches each one by key for later
 * lookup. getFonts emits one list per source in order, skips any source that throws IOException,
 * and caches each list after emitting it. findFontGroup only reads that cache, so it finds nothing
 * until getFonts has been collected.
 */
package org.lansaza.lib.fontpicker.data.impl

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import org.lansaza.config.OnScreenSpaceId
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.fontpicker.data.FontsRepository
import org.lansaza.lib.fontpicker.data.source.ArchiveFontSource
import org.lansaza.lib.fontpicker.data.source.BundledFontSource
import org.lansaza.lib.fontpicker.data.source.DeviceFontSource
import org.lansaza.lib.fontpicker.data.source.FontSource
import org.lansaza.lib.fontpicker.data.source.GoogleFontSource
import org.lansaza.lib.fontpicker.data.source.SpaceFontSource
import org.lansaza.lib.fontpicker.data.source.StorageFontSource
import org.lansaza.lib.fontpicker.data.source.SystemFontSource
import org.lansaza.lib.fontpicker.model.FontGroup
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

internal class FontsRepositoryImpl(
    spaceId: OnScreenSpaceId,
    archivePath: String?,
) : FontsRepository {

    /**
     * Keyed by FontGroup.key, so a later group with the same key replaces an earlier one.
     */
    private val fontGroups = ConcurrentHashMap<String, FontGroup>()

    /**
     * This order is the emission order in getFonts, so on a duplicate key the later source wins.
     */
    private val sources: List<FontSource> = listOf(
        BundledFontSource(),
        SpaceFontSource(spaceId),
        ArchiveFontSource(archivePath?.let { File(it) }),
        SystemFontSource(),
        StorageFontSource(),
        GoogleFontSource(),
        DeviceFontSource(),
    )

    override suspend fun findFontGroup(
        context: Context,
        fontId: String?,
    ): Result<FontGroup> {
        // ConcurrentHashMap rejects null keys, so a null id is simply not found
        val font = fontId?.let { fontGroups[it] }
        return if (font != null) {
            Result.success(font)
        } else {
            // Also returned for a null id, and for any id before getFonts has been collected.
            Result.failure(FileNotFoundException("Font: $fontId not found"))
        }
    }

    override suspend fun getFonts(
        context: Context,
    ): Flow<List<FontGroup>> = withContext(Dispatchers.IO) {
        // The flow is cold, so no source is scanned until the flow is collected.
        flow {
            sources.forEach { source ->
                try {
                    val fonts = source.fetchFonts(context)
                    emit(fonts)
                    // Groups are cached only after emit returns, so if collection is cancelled
                    // during emit, that list is never stored.
                    fonts.forEach { fontGroup ->
                        fontGroups[fontGroup.key] = fontGroup
                    }
                } catch (e: IOException) {
                    // The loop then goes on to the next source.
                    Logger.warnWithCause(logTag(), "Unable to scan source: $source", e)
                }
            }
        }.flowOn(Dispatchers.IO)
    }
}
