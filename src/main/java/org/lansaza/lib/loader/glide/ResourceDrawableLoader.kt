/*
 * Glide model loader that turns a package resource URI string into that app's icon drawable, keyed
 * by the URI for caching.
 */
package org.lansaza.lib.loader.glide

import android.content.Context
import android.graphics.drawable.Drawable
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import org.lansaza.lib.loader.data.PackageResourceUri

class ResourceDrawableLoader(private val context: Context) : ModelLoader<String, Drawable> {

    override fun buildLoadData(
        model: String,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<Drawable>? {
        val uri = PackageResourceUri.parse(model)

        // The key is built from the parsed URI, so requests for the same URI share cache entries.
        return ModelLoader.LoadData(UriKey(uri.uri), AppIconFetcher(context, uri))
    }

    override fun handles(model: String): Boolean {
        // Only URIs whose parsed resId is 0 are claimed. URIs naming a resource are left to the
        // stream loaders.
        return PackageResourceUri.isResourceUri(model) && PackageResourceUri.parse(model).resId == 0
    }

    /**
     * Factory for [ResourceDrawableLoader].
     */
    class Factory(private val context: Context) : ModelLoaderFactory<String, Drawable> {
        override fun build(unused: MultiModelLoaderFactory): ModelLoader<String, Drawable> {
            return ResourceDrawableLoader(context)
        }

        override fun teardown() {
            // Do nothing.
        }
    }
}
