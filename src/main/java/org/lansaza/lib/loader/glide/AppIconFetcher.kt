/*
 * Glide fetcher that asks the package manager for the icon of the app whose package name is the
 * URI's authority. It reports local data and has nothing to release or cancel.
 */
package org.lansaza.lib.loader.glide

import android.content.Context
import android.graphics.drawable.Drawable
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import org.lansaza.lib.loader.data.PackageResourceUri

class AppIconFetcher(private val context: Context, private val resourceUri: PackageResourceUri) : DataFetcher<Drawable> {

    override fun getDataSource(): DataSource {
        return DataSource.LOCAL
    }

    override fun cleanup() {
    }

    override fun cancel() {
    }

    override fun getDataClass(): Class<Drawable> {
        return Drawable::class.java
    }

    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in Drawable>) {
        try {
            callback.onDataReady(context.packageManager.getApplicationIcon(resourceUri.authority))
        } catch (e: Exception) {
            callback.onLoadFailed(e)
        }
    }
}
