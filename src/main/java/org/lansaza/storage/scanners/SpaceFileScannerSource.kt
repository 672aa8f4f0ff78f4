/*
 * Scans one on-screen space's folder by handing that folder's file to FileScannerSource, then
 * rewrites each result into a space URI for the same space.
 */
package org.lansaza.storage.scanners

import android.content.Context
import org.lansaza.config.OnScreenSpaceId
import org.lansaza.storage.FileScanResult
import org.lansaza.storage.OnScreenSpaceStorage
import org.lansaza.storage.StoragePath

class SpaceFileScannerSource(private val spaceId: OnScreenSpaceId) : Scanner {

    override suspend fun fetch(
        context: Context,
        folder: String,
        filter: (String) -> Boolean,
    ): List<FileScanResult> {
        val file = OnScreenSpaceStorage.create(spaceId).getFile(context, folder)
        return FileScannerSource(file).fetch(context, "", filter).map {
            // Only each result's name is kept, and the leading slash is trimmed, so an empty
            // folder with a.png gives a.png rather than /a.png.
            FileScanResult(
                StoragePath.spaceUri(
                    spaceId,
                    "$folder/${it.name}".trimStart('/'),
                ).toString(),
                it.name,
            )
        }
    }
}
