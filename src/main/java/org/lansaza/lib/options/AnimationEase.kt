/*
 * Maps a progress value through an easing curve chosen by enum constant, with apply dispatching on
 * the constant. The accelerate, bounce and overshoot curves take a position on a 0 to 100 scale,
 * scale it to 0..1 for a platform interpolator and scale the result back. Bounce and overshoot
 * also mirror their curve when direction is not 1. Interpolators are built lazily, only when a
 * curve first needs one.
 */
package org.lansaza.lib.options

import android.content.Context
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.AnticipateInterpolator
import android.view.animation.AnticipateOvershootInterpolator
import android.view.animation.BounceInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import org.lansaza.lib.utils.EnumLabels
import org.lansaza.lib.utils.Labeled
import org.lansaza.lib.utils.MathUtils

enum class AnimationEase : Labeled {
    NORMAL, INVERTED, BOUNCE, OVERSHOOT, STRAIGHT, NORMAL_2W, STRAIGHT_2W, LINEAR,ACCELERATE,DECELERATE,ANTICIPATE,ANTICIPATE_OVERSHOOT;

    companion object {
        //  /--\
        // /    \
        private fun twoWay(position: Float): Float {
            // Rises to 100 at the midpoint and falls back: 25 and 75 both give 50, and 100 gives
            // 0.
            return if (position <= 50f) {
                position * 2f
            } else {
                (100 - position) * 2f
            }
        }
    }

    /**
     * These are instance members, so each constant builds its own interpolators, and only when
     * first read.
     */
    private val accelerateDecelerateInterpolator by lazy { AccelerateDecelerateInterpolator() }
    private val bounceInterpolator by lazy { BounceInterpolator() }
    private val overshootInterpolator by lazy { OvershootInterpolator() }
    private val linearInterpolator by lazy { LinearInterpolator() }
    private val accelerateInterpolator by lazy { AccelerateInterpolator() }
    private val decelerateInterpolator by lazy { DecelerateInterpolator() }
    private val anticipateInterpolator by lazy {  AnticipateInterpolator() }
    private val anticipateOvershootInterpolator by lazy {  AnticipateOvershootInterpolator() }


    //  _/
    // /
    private fun accelerate(position: Float): Float {
        // Zero returns at once, without touching the lazy interpolator.
        if (position == 0f) {
            return position
        }
        val p = position * 0.01f
        // For position 50, p is 0.5, the curve gives 0.5, and the result is 50.
        return accelerateDecelerateInterpolator.getInterpolation(p) * 100f
    }

    /**
     * Unlike accelerate, these helpers pass position straight to the interpolator, without the
     * 0.01 scaling or the zero check.
     */
    private fun accelerateOnly(position: Float): Float {
        return accelerateInterpolator.getInterpolation(position)
    }

    private fun decelerate(position: Float): Float {
        return decelerateInterpolator.getInterpolation(position)
    }

    private fun anticipate(position: Float): Float {
        return anticipateInterpolator.getInterpolation(position)
    }

    private fun anticipateOvershoot(position: Float): Float {
        return anticipateOvershootInterpolator.getInterpolation(position)
    }

    private fun linear(position: Float): Float {
        return linearInterpolator.getInterpolation(position)
    }

    private fun bounce(position: Float, direction: Int): Float {
        if (position == 0f) {
            return position
        }
        val p = position * 0.01f
        // Direction 1 plays the curve forward; any other value mirrors it in both time and value,
        // so the bounces come at the start: position 100 gives 100 minus f(0) times 100, which is
        // 100.
        return if (direction == 1) {
            bounceInterpolator.getInterpolation(p) * 100f
        } else {
            100f - bounceInterpolator.getInterpolation(1f - p) * 100f
        }
    }

    private fun overshoot(position: Float, direction: Int): Float {
        if (position == 0f) {
            return position
        }
        val p = position * 0.01f
        // Mirrored the same way as bounce, so for directions other than 1 the excursion past the
        // range moves to the start of the run.
        return if (direction == 1) {
            overshootInterpolator.getInterpolation(p) * 100f
        } else {
            100f - overshootInterpolator.getInterpolation(1f - p) * 100f
        }
    }


    fun apply(position : Float, direction: Int): Float {
        return when(this)  {
            BOUNCE -> bounce(position, direction)
            NORMAL -> accelerate(position)
            OVERSHOOT -> overshoot(position, direction)
            STRAIGHT -> position
            // Folds position into a rise and fall before easing, so 25 and 75 both give
            // accelerate(50), which is 50.
            NORMAL_2W ->  accelerate(twoWay(position))
            STRAIGHT_2W -> twoWay(position)
            // Subtracting from 100 flips the curve, so position 0 gives 100, and the clamp keeps
            // results within 0 to 100.
            INVERTED -> MathUtils.clampFloat(0f,100f,100-accelerate(position))
            LINEAR -> linear(position)
            ACCELERATE -> accelerateOnly(position)
            DECELERATE -> decelerate(position)
            ANTICIPATE -> anticipate(position)
            ANTICIPATE_OVERSHOOT -> anticipateOvershoot(position)
        }
    }
    override fun label(context: Context): String {
        // Label text comes from the shared EnumLabels lookup rather than from strings written per
        // constant.
        return EnumLabels.getLabel(context, this)
    }
}
