/*
 * Classifies MotionEvents into touch types from the down point and time, a flag for moving past
 * the slop, and the last single tap for double-tap matching. Each touch goes to the listener with
 * a fresh flag set, and what the listener fills is gathered in pendingFlags, which is handed out
 * and emptied at the end of every onTouchEvent. A long press posted to the handler runs on the
 * handler's thread, outside onTouchEvent's lock. For that reason pendingFlags has its own lock,
 * and those flags reach the caller with the next event.
 */
package org.lansaza.lib

import android.os.Handler
import android.view.MotionEvent
import android.view.ViewConfiguration
import org.lansaza.lib.options.TouchType
import org.lansaza.lib.render.TouchListener
import kotlin.math.abs

/**
 * Turns the raw touches of a context's screen (a live wallpaper's) into the touch types that
 * preset modules act on (down, up, single and double tap, long press), and runs them through
 * [touchListener].
 *
 * @param handler when given, a long press runs on it while the finger is still down; else it runs
 * when the finger lifts
 */
class KGestureAdapter(
    private val kContext: KContext,
    private val handler: Handler?,
    private val touchListener: TouchListener?
) {
    private val pendingFlags = UpdateFlags()
    private var downX = 0
    private var downY = 0
    private var downTime = 0L
    /**
     * Set once the finger leaves the square of 16 px each way around the down point. It stays set
     * until the next down, so coming back to the start still ends as a scroll.
     */
    private var moved = false
    /**
     * Set by the posted long press, so the up that follows reports neither another press nor a
     * tap.
     */
    private var longPressed = false
    private var lastTapTime = 0L
    private var lastTapX = 0
    private var lastTapY = 0

    private val longPress = Runnable {
        longPressed = true
        touch(downX, downY, TouchType.LONG_PRESS)
    }

    /**
     * Handles one touch event.
     *
     * @return the update flags that the actions it ran caused (with those of a long press run on
     * the handler since the last call), or null when there is no event
     */
    @Synchronized
    fun onTouchEvent(event: MotionEvent?): UpdateFlags? {
        if (event == null) {
            return null
        }
        val x = event.x.toInt()
        val y = event.y.toInt()
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = x
                downY = y
                downTime = event.eventTime
                moved = false
                longPressed = false
                handler?.postDelayed(longPress, LONG_PRESS_MILLIS)
                touch(x, y, TouchType.TOUCH_DOWN)
            }
            MotionEvent.ACTION_MOVE -> if (abs(x - downX) > SLOP || abs(y - downY) > SLOP) {
                moved = true
                handler?.removeCallbacks(longPress)
            }
            MotionEvent.ACTION_UP -> {
                handler?.removeCallbacks(longPress)
                touch(x, y, TouchType.TOUCH_UP)
                if (moved) {
                    touch(x, y, TouchType.SCROLL_END)
                } else if (!longPressed) {
                    // With no handler, or when the posted press has not run yet, a hold of at
                    // least the long-press timeout is reported here, at lift.
                    if (event.eventTime - downTime >= LONG_PRESS_MILLIS) {
                        touch(x, y, TouchType.LONG_PRESS)
                    } else if (event.eventTime - lastTapTime <= DOUBLE_TAP_MILLIS
                            && abs(x - lastTapX) <= SLOP && abs(y - lastTapY) <= SLOP) {
                        // Zeroing the time turns a third quick tap into a single tap, not a second
                        // double. Example with a 300 ms timeout: taps at 1000 and 1200 give
                        // SINGLE_TAP then DOUBLE_TAP, and a tap at 1350 gives SINGLE_TAP.
                        lastTapTime = 0L
                        touch(x, y, TouchType.DOUBLE_TAP)
                    } else {
                        lastTapTime = event.eventTime
                        lastTapX = x
                        lastTapY = y
                        touch(x, y, TouchType.SINGLE_TAP)
                    }
                }
            }
            // A cancel only stops the pending long press; no TOUCH_UP is reported.
            MotionEvent.ACTION_CANCEL -> handler?.removeCallbacks(longPress)
        }
        synchronized(pendingFlags) {
            val flags = UpdateFlags().addAll(pendingFlags)
            pendingFlags.clear()
            return flags
        }
    }

    private fun touch(x: Int, y: Int, type: TouchType) {
        val flags = UpdateFlags()
        // The listener fills flags with what its actions changed. Only a handled touch (true) is
        // logged, but the flags are gathered either way.
        if (touchListener?.onTouch(x, y, type, flags) == true) {
            AppLog.info(TAG, "$type at $x,$y on " + kContext.screenState.variantName)
        }
        synchronized(pendingFlags) {
            pendingFlags.addAll(flags)
        }
    }

    companion object {
        private val TAG = AppLog.tagFor(KGestureAdapter::class.java)
        private val LONG_PRESS_MILLIS = ViewConfiguration.getLongPressTimeout().toLong()
        private val DOUBLE_TAP_MILLIS = ViewConfiguration.getDoubleTapTimeout().toLong()
        private const val SLOP = 16
    }
}
