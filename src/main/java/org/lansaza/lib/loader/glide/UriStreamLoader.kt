/*
 * Glide model loader that claims strings accepted by KustomUri.isKuri and streams them through a
 * UriStreamFetcher keyed by the parsed URI.
 */
package org.lansaza.lib.loader.glide

import android.content.Context
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import java.io.InputStream
import org.lansaza.lib.loader.data.KustomUri

class UriStreamLoader(context: Context) : ModelLoader<String, InputStream> {

    /**
     * Fetchers get the application context whatever context is passed to the factory.
     */
    private val appContext: Context = context.applicationContext

    override fun buildLoadData(
        model: String,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<InputStream>? {
        // The model is parsed again for each request, after handles has already checked it.
        val uri = KustomUri.parse(model)
        return ModelLoader.LoadData(UriKey(uri.uri), UriStreamFetcher(appContext, uri))
    }

    override fun handles(model: String): Boolean {
        return KustomUri.isKuri(model)
    }

    /**
     * Factory for [UriStreamLoader].
     */
    class Factory(val context: Context) : ModelLoaderFactory<String, InputStream> {
        override fun build(unused: MultiModelLoaderFactory): ModelLoader<String, InputStream> {
            return UriStreamLoader(context)
        }

        override fun teardown() {
            // Do nothing.
        }
    }
}
