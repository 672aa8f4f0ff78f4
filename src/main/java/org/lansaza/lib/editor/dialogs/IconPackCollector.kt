/*
 * Collects flow batches of file entries into the shared packs list, resolving each path to a KFile
 * with the space id and the font manager's directory and name; entries that do not resolve are
 * dropped.
 */
package org.lansaza.lib.editor.dialogs

import kotlinx.coroutines.flow.FlowCollector
import org.lansaza.config.SpaceId
import org.lansaza.lib.KContext
import org.lansaza.lib.KFile
import org.lansaza.lib.FontManager
import org.lansaza.storage.FileEntry

class IconPackCollector(private val kContext: KContext, private val spaceId: SpaceId, private val fm: FontManager, private val packs: MutableList<KFile>) :
    FlowCollector<List<FileEntry>>
{
    override suspend fun emit(value: List<FileEntry>) {
        collectIconPacks(value)
    }

    suspend fun collectIconPacks(list: List<FileEntry>) {
        val fileList =  list.map { fileEntry ->
            KFile.parseScheme(kContext.androidContext, fileEntry.path, spaceId, fm.fontDirectory, fm.fontName)
        }.filterNotNull().toMutableList()
        // Deduplicates by baseName within one batch only.
        val uniqueFiles = fileList.distinctBy { it.baseName }
        packs.addAll(uniqueFiles)
    }

}
