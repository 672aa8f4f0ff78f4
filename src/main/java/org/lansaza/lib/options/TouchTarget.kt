/*
 * Touch target choices, each constant carrying the string resource id that label resolves against
 * the given Context; @Keep keeps the enum through shrinking.
 */
package org.lansaza.lib.options

import android.content.Context
import androidx.annotation.Keep
import androidx.annotation.StringRes
import resources.AppResources
import org.lansaza.lib.utils.Labeled

@Keep
enum class TouchTarget(@StringRes private val textRes: Int) : Labeled {
    PHONE(AppResources.StringResources.option_touch_target_phone),
    WATCH(AppResources.StringResources.option_touch_target_watch);

    override fun label(context: Context): String {
        return context.getString(textRes)
    }
}
