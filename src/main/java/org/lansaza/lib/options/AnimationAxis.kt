/*
 * Names which screen inset an animation is driven by and gives each choice a localized label.
 * getAverage turns a constant into one inset reading, or for XY the mean of left and top.
 */
package org.lansaza.lib.options

import android.content.Context
import optionres.AppResources.StringResources
import org.lansaza.lib.KContext
import org.lansaza.lib.utils.Labeled

enum class AnimationAxis : Labeled {
    XY, X,Y,Z,COMPASS;

    fun getAverage(ri : KContext.ScreenState): Float {
        return when (this) {
            // Left 10 and top 30 give 20.
            XY -> (ri.getInsetLeftValue() + ri.getInsetTopValue()) / 2
            X -> ri.getInsetLeftValue()
            Y -> ri.getInsetTopValue()
            Z -> ri.getInsetRightValue()
            COMPASS -> ri.getInsetBottomValue()
        }

    }

    /**
     * Every label except COMPASS gets its axis letters appended in parentheses.
     */
    override fun label(context: Context): String {
        return when(this) {
            COMPASS -> context.getString(StringResources.option_animationaxis_compass)
            XY -> context.getString(StringResources.option_animationaxis_x_y) + " (X+Y)"
            X -> context.getString(StringResources.option_animationaxis_x) + " (X)"
            Y -> context.getString(StringResources.option_animationaxis_y) + " (Y)"
            Z -> context.getString(StringResources.option_animationaxis_z) + " (Z)"
        }
    }

}
