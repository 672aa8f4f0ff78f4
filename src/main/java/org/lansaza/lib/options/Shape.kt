/*
 * Shape choices with predicates that group them by feature: angle, rounded corners, fixed size and
 * symmetry. Each predicate is a fixed membership test, so a new constant reports false everywhere
 * until it is added to them.
 */
package org.lansaza.lib.options

import android.content.Context
import org.lansaza.lib.utils.Labeled

enum class Shape : Labeled {
    SQUARE,
    CIRCLE,
    RECT,
    OVAL,
    TRIANGLE,
    RTRIANGLE,
    EXAGON,
    SLICE,
    ARC,
    SQUIRCLE,
    PATH;

    fun hasAngle(): Boolean {
        return this == SLICE || this == ARC
    }

    fun hasNativeRoundedCorners(): Boolean {
        return this == RECT || this == SQUARE
    }

    /**
     * A superset of hasNativeRoundedCorners that adds TRIANGLE, RTRIANGLE, EXAGON and SQUIRCLE,
     * for which hasNativeRoundedCorners is false; CIRCLE, OVAL, SLICE, ARC and PATH stay false.
     */
    fun hasRoundedCorners(): Boolean {
        return this == RECT
                || this == SQUARE
                || this == TRIANGLE
                || this == RTRIANGLE
                || this == EXAGON
                || this == SQUIRCLE
    }

    fun hasStaticSize(): Boolean {
        return this == CIRCLE || this == SLICE
    }

    fun isSymmetric(): Boolean {
        return this == SQUARE
                || this == CIRCLE
                || this == EXAGON
                || this == SQUIRCLE
    }

    override fun label(context: Context): String {
        return super.label(context)
    }
}
