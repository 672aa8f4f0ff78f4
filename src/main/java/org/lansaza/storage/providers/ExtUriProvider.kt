/*
 * Resolves "ext" URIs against the document folder from app settings, looks up the URI's path there
 * and opens the match through the content resolver.
 */
package org.lansaza.storage.providers

import android.content.Context
import android.net.Uri
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import org.lansaza.config.AppSettings
import org.lansaza.lib.extensions.findByPath

class ExtUriProvider : BaseStreamProvider() {

    @Throws(FileNotFoundException::class)
    override suspend fun openStream(context: Context, uri: Uri): Result<InputStream> {
        val settings = AppSettings.get(context)
        val docFile = settings.getDocumentFolder()
            ?.findByPath(uri.path)

        // A missing folder, an unmatched path or a null stream from the resolver each give a
        // failure result.
        return docFile
            ?.run { context.contentResolver.openInputStream(this.uri) }
            ?.let { Result.success(it) }
            ?: Result.failure(IOException("DocumentFile not found: $uri"))
    }

    override fun supports(uri: Uri): Boolean {
        val scheme = uri.scheme
        return scheme?.equals("ext", true) == true
    }
}
