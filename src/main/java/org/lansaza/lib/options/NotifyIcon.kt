/*
 * Notification icon choices, each giving the text expression to render, whether the user supplies
 * that text, and which typeface draws it. KUSTOM_ICON renders one glyph from the KTypeface icon
 * font, and the other choices use the system default typeface.
 */
package org.lansaza.lib.options

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Typeface
import org.lansaza.lib.icons.KTypeface
import org.lansaza.lib.utils.EnumLabels
import org.lansaza.lib.utils.Labeled

@TargetApi(21)
enum class NotifyIcon : Labeled {
    KUSTOM_ICON,
    TEMPERATURE,
    DATE,
    CUSTOM_TEXT;

    /**
     * CUSTOM_TEXT has no built-in expression and yields "?"; hasCustomExpression marks it as
     * user-supplied instead.
     */
    val expression: String
        get() = when (this) {
            KUSTOM_ICON -> KTypeface.Icon.kst_logo.character.toString()
            TEMPERATURE -> "\$wi(temp)\$°"
            DATE -> "\$df(dd)\$\n\$tc(up, df(EEE))\$"
            else -> "?"
        }

    val hasCustomExpression: Boolean
        get() = when (this) {
            CUSTOM_TEXT -> true
            else -> false
        }

    /**
     * Only KUSTOM_ICON reports false, which matches getTypeface returning the icon font just for
     * it.
     */
    val hasCustomTypeface: Boolean
        get() = when (this) {
            KUSTOM_ICON -> false
            else -> true
        }

    fun getTypeface(context: Context): Typeface {
        return when (this) {
            KUSTOM_ICON -> KTypeface.getTypeface(context)
            else -> Typeface.DEFAULT
        }
    }

    override fun label(context: Context): String {
        return EnumLabels.getLabel(context, this)
    }
}
