/*
 * Opens app assets for assets-scheme URIs, using the URI path as the asset name.
 */
package org.lansaza.storage.providers

import android.content.Context
import android.net.Uri
import java.io.IOException
import java.io.InputStream

class AssetProvider : BaseStreamProvider() {
    override fun supports(uri: Uri): Boolean {
        return uri.scheme?.equals("assets", ignoreCase = true) == true
    }

    override suspend fun openStream(context: Context, uri: Uri): Result<InputStream> {
        val path = uri.path?.trimStart('/')
        path?.let { context.assets.open(it) }?.also {
            return Result.success(it)
        }
        return Result.failure(IOException("Asset not found: $uri"))
    }
}
