/*
 * Glide target that shows the drawable as a view's background. It sets the placeholder on clear
 * and the error drawable on failure, and either may be null, which removes the background.
 */
package org.lansaza.lib.loader.glide

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition

class ViewBackgroundTarget(view: View) : CustomViewTarget<View, Drawable>(view) {

    override fun onResourceCleared(placeholder: Drawable?) {
        view.background = placeholder
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        view.background = errorDrawable
    }

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        view.background = resource
    }
}
