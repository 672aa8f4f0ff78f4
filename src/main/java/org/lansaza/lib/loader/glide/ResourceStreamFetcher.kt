/*
 * Glide fetcher that opens a package resource URI as an input stream and hands it to Glide. The
 * stream is kept so cleanup can close it once Glide is done.
 */
package org.lansaza.lib.loader.glide

import android.content.Context
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import java.io.InputStream
import org.lansaza.lib.loader.data.PackageResourceUri

class ResourceStreamFetcher(private val context: Context, private val resourceUri: PackageResourceUri) : DataFetcher<InputStream> {
    /**
     * Null until loadData succeeds in opening; it stays null if openStream throws, so cleanup then
     * does nothing.
     */
    private var stream: InputStream? = null

    override fun getDataSource(): DataSource {
        return DataSource.LOCAL
    }

    override fun cleanup() {
        // Errors while closing are swallowed because the load has already finished.
        try {
            stream?.close()
        } catch (e: Exception) {
        }
    }

    override fun cancel() {
    }

    override fun getDataClass(): Class<InputStream> {
        return InputStream::class.java
    }

    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
        try {
            stream = resourceUri.openStream(context)
            callback.onDataReady(stream)
        } catch (e: Exception) {
            callback.onLoadFailed(e)
        }
    }

}
