/*
 * Opens one entry of a zip file for archive-scheme URIs, where the URI path names the zip file and
 * the path query parameter names the entry.
 */
package org.lansaza.storage.providers

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.FilterInputStream
import java.io.InputStream
import java.util.zip.ZipFile

class ArchiveProvider : BaseStreamProvider() {
    override fun supports(uri: Uri): Boolean {
        return uri.scheme?.equals("archive", ignoreCase = true) == true
    }

    override suspend fun openStream(context: Context, uri: Uri): Result<InputStream> {
        val file = File(uri.path ?: "")
        val path = uri.getQueryParameter("path")
        val zipFile = ZipFile(file)
        val inputStream: InputStream = try {
            // Closing the returned stream also closes the zip file, which must stay open while the
            // entry is read.
            object : FilterInputStream(zipFile.getInputStream(zipFile.getEntry(path))) {
                override fun close() {
                    try {
                        super.close()
                    } finally {
                        zipFile.close()
                    }
                }
            }
        } catch (e: Throwable) {
            // If the entry cannot be opened, the zip file is closed before the error propagates.
            zipFile.close()
            throw e
        }
        return Result.success(inputStream)
    }
}
