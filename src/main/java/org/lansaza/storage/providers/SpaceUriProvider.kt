/*
 * Opens a file in a space's storage. The URI path names the space and its "path" query parameter
 * names the file.
 */
package org.lansaza.storage.providers

import android.content.Context
import android.net.Uri
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream
import org.lansaza.config.SpaceId
import org.lansaza.storage.SpaceStorage

class SpaceUriProvider : BaseStreamProvider() {

    @Throws(FileNotFoundException::class)
    override suspend fun openStream(context: Context, uri: Uri): Result<InputStream> {
        // A missing path, an unparsable folder name or an absent query parameter throws rather
        // than returning a failure.
        val spaceId = SpaceId.parseFolderName(uri.path!!.trim('/'))!!
        val path = uri.getQueryParameter("path")!!
        // Only whole segments are rejected: "a/../b" and "a\..\b" fail, while "a..b" passes.
        if (path.split('/', '\\').any { it == ".." }) {
            return Result.failure(FileNotFoundException("Invalid path: $path"))
        }

        return Result.success(
            FileInputStream(
                SpaceStorage.forSpace(spaceId).getFile(context, path)
            )
        )
    }

    override fun supports(uri: Uri): Boolean {
        val scheme = uri.scheme
        return scheme?.equals("space", true) == true
    }
}
