/*
 * Starts a Glide request into a bare target that hands the loaded drawable to the callback.
 * Clearing does nothing, and a failed load never calls the callback.
 */
package org.lansaza.lib.loader.glide

import android.graphics.drawable.Drawable
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

fun <T : Drawable> RequestBuilder<T>.loadWithCallback(callback: (T) -> Unit) {
    this.into(object : CustomTarget<T>() {
        override fun onLoadCleared(placeholder: Drawable?) {}

        override fun onResourceReady(resource: T, transition: Transition<in T>?) {
            callback(resource)
        }
    })
}
