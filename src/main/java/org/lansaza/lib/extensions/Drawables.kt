/*
 * Drawable helpers: tinting an existing drawable, and loading the drawable that a theme attribute
 * points to.
 */
@file:JvmName("DrawablesKt")

package org.lansaza.lib.extensions

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

/** Tints [drawable] in place with [color] (all its states); returns the same drawable. */
fun tintDrawable(drawable: Drawable, @ColorInt color: Int): Drawable {
    // setTint changes this instance, so any holder of the same object sees the new color.
    DrawableCompat.setTint(drawable, color)
    return drawable
}

/**
 * The drawable the theme of [context] gives the attribute [attr] (e.g. a selectable background),
 * or null when the theme does not set it to a drawable resource.
 */
fun resolveDrawableAttr(context: Context, @AttrRes attr: Int): Drawable? {
    val value = TypedValue()
    // A resourceId of 0 means the attribute resolved to an inline value, such as a color literal,
    // so there is no drawable to load.
    if (!context.theme.resolveAttribute(attr, value, true) || value.resourceId == 0) return null
    return ContextCompat.getDrawable(context, value.resourceId)
}
