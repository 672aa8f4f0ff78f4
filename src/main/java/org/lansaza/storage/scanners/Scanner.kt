package org.lansaza.storage.scanners

import android.content.Context
import org.lansaza.storage.FileEntry
import java.io.IOException

/**
 * Implementations return an empty list rather than failing when the folder is absent; the filter
 * receives bare entry names.
 */
interface Scanner {

    /**
     * A rather simple interface that scans storage folders
     * and returns a list of FileEntries.
     */
    @Throws(IOException::class)
    suspend fun scan(
        context: Context,
        folder: String,
        filter: (String) -> Boolean
    ): List<FileEntry>
}
