/*
 * Lists the files below a named folder of a DocumentFile tree and returns an external-storage URI
 * and a name for each file whose name passes the filter.
 */
package org.lansaza.storage.scanners

import android.content.Context
import androidx.documentfile.provider.DocumentFile
import org.lansaza.lib.extensions.getOrCreateChild
import org.lansaza.lib.extensions.walkFiles
import org.lansaza.storage.FileScanResult
import org.lansaza.storage.StoragePath

class DocumentFileScannerSource(private val storage: DocumentFile) : Scanner {

    override suspend fun fetch(
        context: Context,
        folder: String,
        filter: (String) -> Boolean,
    ): List<FileScanResult> {
        val result = ArrayList<FileScanResult>()
        // A null child skips the walk, so the method returns an empty list.
        val targetStorage = storage.getOrCreateChild(folder)
        targetStorage?.walkFiles { _, pathSegments ->
            val name = pathSegments.last()
            // The URI joins the folder with every path segment, so sub/a.txt under folder docs
            // becomes docs/sub/a.txt, while the filter sees only a.txt.
            val uriString = StoragePath.extUri(
                "$folder/" + pathSegments.joinToString("/"),
            ).toString()
            if (filter.invoke(name)) {
                result.add(
                    FileScanResult(
                        uriString,
                        name,
                    ),
                )
            }
        }
        return result
    }
}
