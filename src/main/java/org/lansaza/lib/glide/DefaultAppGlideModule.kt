/*
 * Sets Glide's app-wide defaults: a log level taken from the build environment, a disk cache in
 * the app's internal cache directory, and default request options that choose a disk caching
 * strategy.
 */
package org.lansaza.lib.glide

import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.cache.DiskCache
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions
import org.lansaza.config.BuildEnv

/**
 * Handles glide default configuration
 */
@GlideModule
class DefaultAppGlideModule : AppGlideModule() {

    private fun diskCacheFactory(context: Context): DiskCache {
        // Kotlin widens to Long through the last factor, giving 50 × 1024 × 1024 = 52,428,800
        // bytes in an "image_cache" subdirectory.
        return InternalCacheDiskCacheFactory(context, "image_cache", 50 * 1024 * 1024.toLong()).build()!!
    }

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        builder.setLogLevel(BuildEnv.getLogLevel())
        builder.setDefaultRequestOptions(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
        // Glide invokes this factory lambda when it needs the disk cache.
        builder.setDiskCache { diskCacheFactory(context) }
        builder.setDefaultRequestOptions(RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
    }

}
