/*
 * Glide request listener that computes a color palette when a resource arrives as a bitmap or
 * bitmap drawable. The palette is generated asynchronously and passed to the callback. Both
 * methods return false, so Glide still delivers the resource or error to the target.
 */
package org.lansaza.lib.loader.glide

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import androidx.palette.graphics.Palette
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Implementation of RequestListener for generating Palette objects from images
 */
class PaletteRequestListener<T>(val onPaletteLoaded: (palette: Palette) -> Unit) : RequestListener<T> {

    companion object {
        /**
         * A null palette from generation gets no callback.
         */
        private fun dispatchPalette(listener: PaletteRequestListener<*>, palette: Palette?) {
            if (palette != null) {
                listener.onPaletteLoaded(palette)
            }
        }
    }

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<T>, isFirstResource: Boolean): Boolean {
        return false
    }

    override fun onResourceReady(
        resource: T,
        model: Any,
        target: Target<T>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        // Other drawable types, such as vector or color drawables, yield null here and so no
        // palette and no callback.
        val bitmap = when (resource) {
            is BitmapDrawable -> resource.bitmap
            is Bitmap -> resource
            else -> null
        }

        if (bitmap != null) {
            Palette.from(bitmap).generate { dispatchPalette(this, it) }
        }
        return false
    }
}
