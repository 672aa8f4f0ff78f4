/*
 * Opens content-scheme URIs through the context's content resolver.
 */
package org.lansaza.storage.providers

import android.content.Context
import android.net.Uri
import java.io.IOException
import java.io.InputStream

class ContentProvider2 : BaseStreamProvider() {
    override fun supports(uri: Uri): Boolean {
        return uri.scheme?.equals("content", ignoreCase = true) == true
    }

    override suspend fun openStream(context: Context, uri: Uri): Result<InputStream> {
        // openInputStream can return null, which is reported as a failed Result instead of a
        // stream.
        return context.contentResolver.openInputStream(uri)?.let {
            Result.success(it)
        } ?: Result.failure(IOException("File not found: $uri"))
    }
}
