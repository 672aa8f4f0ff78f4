package org.lansaza.lib.utils

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StyleRes
import androidx.core.content.ContextCompat
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.IIcon
import java.util.concurrent.ConcurrentHashMap
import org.lansaza.config.ThemeSettings
import org.lansaza.lib.AppLog
import org.lansaza.lib.extensions.tintDrawable
import org.lansaza.lib.options.Theme
import ye.R

/**
 * Helper class for theme attributes
 */
object ThemeAttributes {

    /**
     * Resolved resource ids are cached per attr in resIdCache, apart from the colors kept
     * by getThemeColor.
     */
    @Deprecated("This doesnt consider theme override, use ThemeActivity instead")
    fun getThemeAttrResId(context: Context, @AttrRes attr: Int): Int {
        // The check outside the lock can race, so two threads may both compute; the later write
        // wins with an equal value.
        if (!resIdCache.containsKey(attr)) {
            synchronized(colorCache) {
                val array = context.theme.obtainStyledAttributes(getThemeResId(context), intArrayOf(attr))
                val id = array.getResourceId(0, 0)
                array.recycle()
                resIdCache[attr] = id
            }
        }
        // The theme is resolved once per attr; a theme change needs clearCache to take effect.
        return resIdCache[attr]!!
    }
    private val logTag = AppLog.tagFor(ThemeAttributes::class.java)

    private val colorCache = ConcurrentHashMap<Int, Int>()

    private val resIdCache = ConcurrentHashMap<Int, Int>()

    /**
     * Returns a color from an attribute set of the current theme
     */
    @Deprecated("This doesnt consider theme override, use ThemeActivity instead")
    @JvmStatic
    fun getThemeColor(context: Context, @AttrRes attr: Int): Int {
        if (!colorCache.containsKey(attr)) {
            synchronized(colorCache) {
                val array = context.theme.obtainStyledAttributes(getThemeResId(context), intArrayOf(attr))
                val color = array.getColor(0, 0)
                array.recycle()
                colorCache[attr] = color
            }
        }
        return colorCache[attr]!!
    }

    /**
     * @return The style identifier associated with the current general theming option
     */
    @Deprecated("This doesnt consider theme override, use ThemeActivity instead")
    @StyleRes
    @JvmStatic
    fun getThemeResId(context: Context): Int {
        return when (ThemeSettings.get(context).getTheme()) {
            // Any theme other than DARK falls back to the light style.
            Theme.DARK -> R.style.AppTheme_Dark
            else -> R.style.AppTheme_Light
        }
    }

    /**
     * Returns a color by id
     */
    @Deprecated(
        "use context.getColor directly",
        ReplaceWith("context.getColor(color)")
    )
    @JvmStatic
    fun getColor(context: Context, @ColorRes color: Int): Int {
        return context.getColor(color)
    }

    /**
     * Flush cached data
     */
    fun clearCache() {
        synchronized(colorCache) {
            colorCache.clear()
            resIdCache.clear()
        }
    }

    /**
     * Returns a colorized icon from the given resource
     */
    fun getIconDrawable(@DrawableRes icon: Int, context: Context): Drawable? {
        return ContextCompat.getDrawable(context, icon)?.also { drawable ->
            tintDrawable(drawable, getThemeColor(context, R.attr.kustomIcons))
        }
    }

    /**
     * Creates and colorizes an icon using the theme icon color
     */
    fun createIcon(icon: IIcon, context: Context): IconicsDrawable {
        return createIconWithColor(icon, context, R.attr.kustomIcons)
    }

    /**
     * Creates and colorizes an icon using a color from the theme
     */
    fun createIconWithColor(icon: IIcon, context: Context, colorId: Int): IconicsDrawable {
        return IconicsDrawable(context, icon).apply {
            color(getThemeColor(context, colorId))
            // Icon size 24 DP and padding 2 DP, converted to pixels for this context.
            sizePx(UnitHelper.dpToPx(24f, context))
            paddingPx(UnitHelper.dpToPx(2f, context))
        }
    }

    /**
     * Creates and colorizes an icon by its string name using a color from the theme
     */
    fun createIconFromName(icon: String, context: Context, colorId: Int): IconicsDrawable {
        val drawable = try {
            IconicsDrawable(context, icon)
        } catch (e: Exception) {
            AppLog.errorWithCause(logTag, "Unable to create icon from string: $icon", e)
            IconicsDrawable(context)
        }
        return drawable.apply {
            color(getThemeColor(context, colorId))
            sizePx(UnitHelper.dpToPx(24f, context))
            paddingPx(UnitHelper.dpToPx(2f, context))
        }
    }
}
