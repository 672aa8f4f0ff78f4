/*
 * Glide fetcher that opens a KustomUri as an input stream and hands it to Glide. A failure is
 * logged with the URI and message, and the stream is closed in cleanup.
 */
package org.lansaza.lib.loader.glide

import android.content.Context
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import java.io.InputStream
import org.lansaza.lib.AppLog
import org.lansaza.lib.loader.data.KustomUri

class UriStreamFetcher(private val context: Context, private val uri: KustomUri) : DataFetcher<InputStream> {
    /**
     * Held so cleanup can close it; stays null if opening throws.
     */
    private var stream: InputStream? = null

    override fun getDataSource(): DataSource {
        return DataSource.LOCAL
    }

    override fun cleanup() {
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
            stream = uri.openStream(context)
            callback.onDataReady(stream)
        } catch (e: Exception) {
            // Logged before reporting so the failing URI appears in the app log; Glide then
            // receives the same exception.
            AppLog.warn(logTag, "Unable to fetch $uri ${e.message}")
            callback.onLoadFailed(e)
        }
    }

    companion object {
        /**
         * One tag shared by all instances.
         */
        private val logTag = AppLog.tagFor(UriStreamFetcher::class.java)
    }

}
