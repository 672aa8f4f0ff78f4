/*
 * Lists a folder of a space's storage by running DirectoryScanner on that folder's resolved file,
 * then gives each entry a space URI for spaceId.
 */
package org.lansaza.storage.scanners

import android.content.Context
import org.lansaza.config.SpaceId
import org.lansaza.storage.FileEntry
import org.lansaza.storage.SpaceStorage
import org.lansaza.storage.StoragePath

class SpaceScanner(private val spaceId: SpaceId) : Scanner {

    override suspend fun scan(context: Context, folder: String, filter: (String) -> Boolean): List<FileEntry> {
        val storage = SpaceStorage.forSpace(spaceId)
        return DirectoryScanner(storage.getFile(context, folder)).scan(context, "", filter)
            .map {
                // trim('/') strips slashes at both ends, so folder "" and name "a.png" give
                // "a.png", not "/a.png".
                FileEntry(
                    name = it.name,
                    uri = StoragePath.spaceUri(spaceId, "$folder/${it.name}".trim('/')).toString()
                )
            }
    }
}
