/*
 * Glide library module that adds this package's string-model loaders ahead of Glide's built-in
 * ones.
 */
package org.lansaza.lib.loader.glide

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.LibraryGlideModule
import java.io.InputStream
import org.lansaza.lib.AppLog
import org.lansaza.lib.extensions.logTag

@GlideModule
class LoaderGlideModule : LibraryGlideModule() {
    @SuppressLint("CheckResult")
    override fun registerComponents(ctx: Context, glide: Glide, registry: Registry) {
        AppLog.d(logTag(this), "Registering loader Glide module")

        // Each prepend goes to the front of the list for its model and data types. For String to
        // InputStream, the URI stream loader, added later, is therefore tried before the resource
        // stream loader when both handle a model.
        registry.prepend(String::class.java, InputStream::class.java, ResourceStreamLoader.Factory(ctx))
        registry.prepend(String::class.java, Drawable::class.java, ResourceDrawableLoader.Factory(ctx))
        registry.prepend(String::class.java, InputStream::class.java, UriStreamLoader.Factory(ctx))
    }
}
