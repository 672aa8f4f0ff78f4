package org.lansaza.lib.extensions

import android.content.res.Resources

/**
 * Uses the system display density, not a context's, so 10 dp at density 2.0 is 20 px.
 */
val Int.dpToPx: Float
    get() = (this * Resources.getSystem().displayMetrics.density)

val Int.pxToDp: Float
    get() = (this / Resources.getSystem().displayMetrics.density)

/** Same as [dpToPx], under the call form most callers use: 10.dpToPx() gives 20 px at density 2.0. */
fun Int.dpToPx(): Float = dpToPx
