/*
 * Lists the file names in a child folder of a DocumentFile tree and returns a FileEntry for each
 * name the filter accepts. Each entry's URI comes from StoragePath.extUri applied to the folder
 * and the file name.
 */
package org.lansaza.storage.scanners

import android.content.Context
import androidx.documentfile.provider.DocumentFile
import org.lansaza.lib.extensions.findOrCreateChild
import org.lansaza.lib.extensions.listFileNames
import org.lansaza.storage.FileEntry
import org.lansaza.storage.StoragePath

class DocumentFileScanner(private val storage: DocumentFile) : Scanner {

    override suspend fun scan(
        context: Context,
        folder: String,
        filter: (String) -> Boolean
    ): List<FileEntry> {
        val result = mutableListOf<FileEntry>()
        // If no child folder is returned, the result stays empty.
        val dir = storage.findOrCreateChild(folder)
        dir?.listFileNames(context)?.forEach { fileName ->
            val fileTmpl = StoragePath.extUri("$folder/$fileName").toString()
            if (filter(fileName)) {
                result.add(FileEntry(fileTmpl, fileName))
            }
        }
        return result
    }

}
