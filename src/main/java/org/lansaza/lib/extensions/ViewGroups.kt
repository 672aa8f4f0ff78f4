package org.lansaza.lib.extensions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

/**
 * Inflates a layout and attaches it to the [ViewGroup] if [attachToRoot] is set.
 *
 * @param layoutRes id of the layout to inflate
 * @param attachToRoot Whether to attach inflated layout to parent
 */
@Suppress("UNCHECKED_CAST")
fun <T : View> ViewGroup.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false)
: T = LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot) as T
