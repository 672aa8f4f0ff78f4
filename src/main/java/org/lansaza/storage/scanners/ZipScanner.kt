/*
 * Lists the zip entries whose full names pass the filter and start with the folder string. Each is
 * returned under its last path segment, with an archive URI built from the absolute path and the
 * full entry name.
 */
package org.lansaza.storage.scanners

import android.content.Context
import org.lansaza.storage.FileEntry
import org.lansaza.storage.StoragePath
import java.io.File
import java.io.IOException
import java.util.zip.ZipFile

class ZipScanner(
    private val archive: File?
) : Scanner {

    @Throws(IOException::class)
    override suspend fun scan(context: Context, folder: String, filter: (String) -> Boolean): List<FileEntry> {
        // A null, missing, non-file or unreadable archive gives an empty list.
        return if (archive != null && archive.exists() && archive.isFile && archive.canRead()) {
            // use closes the ZipFile once the list is built.
            ZipFile(archive).use { zip ->
                zip.entries().toList()
                    .filter { filter(it.name) }
                    .filter { it.name.startsWith(folder) }
                    .map { entry ->
                        FileEntry(
                            name = entry.name.split('/').last(),
                            uri = StoragePath.archiveUri(archive.absolutePath, entry.name).toString()
                        )
                    }
            }
        } else {
            emptyList()
        }
    }
}
