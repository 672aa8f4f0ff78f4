/*
 * Sets a view's background to the theme's selectable item drawable, bordered or borderless, by
 * resolving the framework attribute through the context theme; an unresolved attribute leaves
 * resource id 0.
 */
package org.lansaza.lib.extensions

import android.util.TypedValue
import android.view.View

@Suppress("DEPRECATION")
fun View.setSelectableBackgroundBorderless()
        = context.run {
    val outValue = TypedValue()
    theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true)
    setBackgroundResource(outValue.resourceId)
}

@Suppress("DEPRECATION")
fun View.setSelectableBackground()
        = context.run {
    val outValue = TypedValue()
    theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
    setBackgroundResource(outValue.resourceId)
}
