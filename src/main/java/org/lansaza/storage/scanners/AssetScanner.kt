/*
 * Lists the app's bundled asset files in a folder and makes a FileEntry, with an assets URI, for
 * each name the filter accepts.
 */
package org.lansaza.storage.scanners

import android.content.Context
import org.lansaza.storage.FileEntry
import org.lansaza.storage.StoragePath
import java.io.IOException

class AssetScanner : Scanner {

    @Throws(IOException::class)
    override suspend fun scan(
        context: Context,
        folder: String,
        filter: (String) -> Boolean
    ): List<FileEntry> {
        // If the asset manager returns no listing (null), the result is an empty list.
        return context.assets.list(folder)
            ?.filter { filter(it) }
            ?.map { FileEntry(name = it, uri = StoragePath.assetsUri("$folder/$it").toString()) }
            ?: emptyList()
    }
}
