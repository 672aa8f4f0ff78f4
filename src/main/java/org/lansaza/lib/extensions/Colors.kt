/*
 * Color helpers over packed ARGB ints and text. The contrast choices rest on isDarkColor, whose
 * luminance test treats mid gray 0xFF808080 (luminance about 0.22) as dark, so contrast gives it
 * white. Text parsing funnels through toColor, and every theme lookup alias ends in
 * Context.resolveThemeColor.
 */
@file:JvmName("ColorsKt")

package org.lansaza.lib.extensions

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils
import java.util.Locale

/** Whether this color is dark (luminance below 0.5), so light content reads on it. */
fun @receiver:ColorInt Int.isDarkColor(): Boolean = ColorUtils.calculateLuminance(this) < 0.5

/**
 * Of [onLight] and [onDark], the one that reads on this color: [onDark] when this color is dark
 * (see [isDarkColor]), else [onLight].
 */
@ColorInt
fun @receiver:ColorInt Int.contrastColor(@ColorInt onLight: Int, @ColorInt onDark: Int): Int =
    if (isDarkColor()) onDark else onLight

/** Opaque white for a dark color (see [isDarkColor]), opaque black for a light one. */
@ColorInt
fun @receiver:ColorInt Int.contrast(): Int = if (isDarkColor()) Color.WHITE else Color.BLACK

/** The complementary color: hue turned by 180 degrees, same saturation, value and alpha. */
@ColorInt
fun @receiver:ColorInt Int.complementaryColor(): Int {
    val hsv = FloatArray(3)
    Color.colorToHSV(this, hsv)
    // Hue is in degrees 0..360 and the modulo wraps it, so hue 300 becomes 120 and hue 90 becomes
    // 270.
    hsv[0] = (hsv[0] + 180f) % 360f
    // colorToHSV drops alpha, so the original alpha is passed back in.
    return Color.HSVToColor(Color.alpha(this), hsv)
}

/** This color as "#AARRGGBB" text. */
fun @receiver:ColorInt Int.toHexString(): String = String.format(Locale.ROOT, "#%08X", this)

/**
 * This text ("#RGB", "#RRGGBB", "#AARRGGBB" or a color name Android knows) as a color;
 * transparent when it is not a color.
 */
@ColorInt
fun String.parseColor(): Int = toColor(Color.TRANSPARENT)

/**
 * This text ("#RGB", "#RRGGBB", "#AARRGGBB" or a color name Android knows) as a color;
 * [default] when it is not a color.
 */
@ColorInt
fun String.toColor(@ColorInt default: Int): Int {
    // Trimming first lets " #fff " parse, and the length test below counts the '#'.
    var text = trim()
    // Short "#RGB" / "#ARGB" forms: every digit doubled.
    if (text.startsWith("#") && (text.length == 4 || text.length == 5)) {
        // Each hex digit is repeated, so "#f0a" becomes "#ff00aa" and "#8f0a" becomes "#88ff00aa",
        // which are forms Color.parseColor accepts.
        text = "#" + text.substring(1).map { "$it$it" }.joinToString("")
    }
    return try {
        Color.parseColor(text)
    } catch (e: IllegalArgumentException) {
        // Unknown names and malformed hex end here instead of throwing to the caller.
        default
    }
}

/**
 * The color the theme of this context gives the attribute [attr] (a color or a color resource);
 * transparent when the theme does not set it.
 */
@ColorInt
fun Context.resolveThemeColor(@AttrRes attr: Int): Int {
    val value = TypedValue()
    // With resolveRefs true, attribute references are followed to the final value; false means the
    // theme lacks the attribute.
    if (!theme.resolveAttribute(attr, value, true)) return Color.TRANSPARENT
    // A value backed by a color resource is read with getColor, and a color state list gives its
    // default color; a literal color in the theme has no resource id and sits in data.
    return if (value.resourceId != 0) getColor(value.resourceId) else value.data
}

/** Same as [Context.resolveThemeColor], with the context as argument. */
@ColorInt
@JvmName("resolveThemeColorOf")
fun resolveThemeColor(context: Context, @AttrRes attr: Int): Int = context.resolveThemeColor(attr)

/** Same as [Context.resolveThemeColor]. */
@ColorInt
fun Context.themeColor(@AttrRes attr: Int): Int = resolveThemeColor(attr)

/** Same as [Context.resolveThemeColor]. */
@ColorInt
fun Context.getColorAttr(@AttrRes attr: Int): Int = resolveThemeColor(attr)

/** Same as [Context.resolveThemeColor], with the context as argument. */
@ColorInt
fun resolveColor(context: Context, @AttrRes attr: Int): Int = context.resolveThemeColor(attr)
