/*
 * Lists the direct children of a folder under the root directory, keeping the names the filter
 * accepts, each paired with its file URI.
 */
package org.lansaza.storage.scanners

import android.content.Context
import org.lansaza.storage.FileEntry
import java.io.File

class DirectoryScanner(
    private val path: File
) : Scanner {

    override suspend fun scan(context: Context, folder: String, filter: (String) -> Boolean): List<FileEntry> {
        val dir = File(path, folder)
        // A missing path or a plain file gives an empty list instead of an error.
        return if (dir.exists() && dir.isDirectory) {
            dir.listFiles()
                ?.filter { filter(it.name) }
                ?.map { FileEntry(name = it.name, uri = it.toURI().toString()) }
                ?: emptyList()
        } else {
            emptyList()
        }
    }
}
