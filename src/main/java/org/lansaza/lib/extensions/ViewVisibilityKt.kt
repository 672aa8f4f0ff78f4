/*
 * Fade helpers for views built on ViewPropertyAnimator. Hiding animates alpha to 0 and applies
 * GONE or INVISIBLE when the animation ends; showing sets VISIBLE when it starts and animates
 * alpha back to 1. Each animated call replaces the listener set by the previous one.
 */
package org.lansaza.lib.extensions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

import androidx.annotation.UiThread

@UiThread
fun View.fadeOutGone(animate: Boolean = true, duration: Long = 500) {
    setVisibilityAnimated(View.GONE, animate, duration)
}

/**
 * Without animation only visibility changes and alpha stays as it is; animated hiding leaves alpha
 * at 0.
 */
private fun View.setVisibilityAnimated(visibility: Int, animate: Boolean = true, duration: Long = 500) {
    if (animate) {
        animate()
                .alpha(0f)
                .setDuration(duration)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        setVisibility(visibility)
                    }
                })
    } else {
        setVisibility(visibility)
    }
}

@UiThread
fun View.fadeOutInvisible(animate: Boolean = true, duration: Long = 500) {
    setVisibilityAnimated(View.INVISIBLE, animate, duration)
}

@UiThread
fun View.fadeIn(animate: Boolean = true, duration: Long = 500) {
    if (animate) {
        animate()
                .alpha(1f)
                .setDuration(duration)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        super.onAnimationStart(animation)
                        setVisibility(View.VISIBLE)
                    }
                })
    } else {
        // Restores alpha, which an earlier animated hide left at 0.
        alpha = 1f
        setVisibility(View.VISIBLE)
    }
}

// Animates only when a positive duration is given
@UiThread
fun View.fadeToggle(show: Boolean, duration: Long = 0) {
    if (show) {
        fadeIn(duration > 0, duration)
    } else {
        fadeOutGone(duration > 0, duration)
    }
}

/**
 * Unlike fadeToggle, this hides with INVISIBLE, so layout space is kept, and it animates by
 * default.
 */
@UiThread
fun View.fadeToVisibility(show: Boolean, animate: Boolean = true, duration: Long = 500) {
    if (show) {
        fadeIn(animate, duration)
    } else {
        fadeOutInvisible(animate, duration)
    }
}
