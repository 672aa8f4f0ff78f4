/*
 * Glide model loader that claims any package resource URI string and streams it through a resource
 * stream fetcher, keyed by the parsed URI.
 */
package org.lansaza.lib.loader.glide

import android.content.Context
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import java.io.InputStream
import org.lansaza.lib.loader.data.PackageResourceUri

class ResourceStreamLoader(private val context: Context) : ModelLoader<String, InputStream> {

    override fun buildLoadData(
        model: String,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<InputStream>? {
        val uri = PackageResourceUri.parse(model)

        return ModelLoader.LoadData(UriKey(uri.uri), ResourceStreamFetcher(context, uri))
    }

    override fun handles(model: String): Boolean {
        // No resId check here, unlike the drawable loader, so URIs with resId 0 also match
        // whenever a stream rather than a drawable is requested.
        return PackageResourceUri.isResourceUri(model)
    }

    /**
     * Factory for [ResourceStreamLoader].
     */
    class Factory(private val context: Context) : ModelLoaderFactory<String, InputStream> {
        /**
         * Builds a fresh loader each time, sharing the context held by the factory.
         */
        override fun build(unused: MultiModelLoaderFactory): ModelLoader<String, InputStream> {
            return ResourceStreamLoader(context)
        }

        override fun teardown() {
            // Do nothing.
        }
    }
}
