/*
 * Each call returns a new filter; the when must cover every Type, so a new constant fails to
 * compile until it gets a branch here.
 */
package org.lansaza.filter

import android.graphics.Bitmap

/**
 * Makes the image filters of each [ImageFilter.Type].
 */
object FilterFactory {

    /** Returns the filter of the type; DEFAULT returns the bitmap unchanged. */
    @JvmStatic
    fun create(type: ImageFilter.Type): ImageFilter = when (type) {
        ImageFilter.Type.DEFAULT -> object : ImageFilter {
            override fun apply(bitmap: Bitmap?): Bitmap? = bitmap
        }
    }
}
