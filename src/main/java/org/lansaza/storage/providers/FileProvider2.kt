/*
 * Opens local files for file-scheme URIs, taking the URI path as the file path.
 */
package org.lansaza.storage.providers

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

class FileProvider2 : BaseStreamProvider() {
    override fun supports(uri: Uri): Boolean {
        return uri.scheme?.equals("file", ignoreCase = true) == true
    }

    override suspend fun openStream(context: Context, uri: Uri): Result<InputStream> {
        // A missing file gives a failed Result instead of an exception, and a null path is handled
        // the same way.
        uri.path?.let {
            File(it).let {
                if (it.exists()) it
                else null
            }
        }?.let {
            return Result.success(FileInputStream(it))
        }
        return Result.failure(IOException("File not found: $uri"))
    }
}
