/*
 * Choices for the preview background style, marked @Keep so the shrinker keeps the enum, and
 * labelled by the default Labeled implementation.
 */
package org.lansaza.lib.options

import android.content.Context
import androidx.annotation.Keep
import org.lansaza.lib.utils.Labeled

@Keep
enum class PreviewBGStyle : Labeled {
    SYSTEM_BACKGROUND,
    DARK_ALPHA_PATTERN,
    LIGHT_ALPHA_PATTERN;

    override fun label(context: Context): String {
        return super.label(context)
    }
}
