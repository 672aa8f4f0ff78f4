/*
 * Contract for bitmap filters plus the closed set of types FilterFactory builds; both the input
 * and the output bitmap are nullable.
 */
package org.lansaza.filter

import android.graphics.Bitmap

/**
 * A filter applied to the bitmaps of image modules; [apply] returns the filtered bitmap, or null
 * when there is none.
 */
interface ImageFilter {

    fun apply(bitmap: Bitmap?): Bitmap?

    /** The filters [FilterFactory] makes. */
    enum class Type {
        /** Leaves the bitmap as it is. */
        DEFAULT
    }
}
