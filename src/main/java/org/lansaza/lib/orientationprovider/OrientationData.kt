/*
 * Holds roll, pitch, yaw and heading in degrees, each normalized when the object is built to the
 * range above -180 up to and including 180. The Factory companion derives the three angles from a
 * rotation quaternion and passes the given heading through unchanged.
 */
package org.lansaza.lib.orientationprovider

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.atan2

/**
 * Orientation angles in degrees.
 *
 */
class OrientationData(rollDegrees: Float, pitchDegrees: Float, yawDegrees: Float, headingDegrees: Float) {

    val roll: Float = normalizeDegrees(rollDegrees)
    val pitch: Float = normalizeDegrees(pitchDegrees)
    val yaw: Float = normalizeDegrees(yawDegrees)
    val heading: Float = normalizeDegrees(headingDegrees)

    /**
     * Normalizes angle in degrees between -180 and 180
     */
    private fun normalizeDegrees(deg: Float): Float {
        // Kotlin's % keeps the dividend's sign, so the remainder lies strictly between -360 and
        // 360 and one shift of 360 is enough: 190 gives -170, -190 gives 170, -180 gives 180, and
        // 540 becomes 180 and stays there.
        var value = deg % 360
        if (value > 180) {
            value -= 360
        } else if (value <= -180) {
            value += 360
        }
        return value
    }

    override fun toString(): String =
        "OrientationData(roll=$roll, pitch=$pitch, yaw=$yaw, heading=$heading)"

    companion object Factory {
    /**
     * Expects at least four values in x, y, z, w order; a shorter array throws an index error. The
     * identity quaternion (0, 0, 0, 1) gives roll, pitch and yaw of 0.
     */
    fun fromQuaternion(rotationQuaternions: FloatArray, headingDegrees: Float): OrientationData {
        val x = rotationQuaternions[0]
        val y = rotationQuaternions[1]
        val z = rotationQuaternions[2]
        val w = rotationQuaternions[3]

        // Roll (rotation around the X-axis)
        val sinr_cosp = 2f * (w * x + y * z)
        val cosr_cosp = 1f - 2f * (x * x + y * y)
        val rollRad = atan2(sinr_cosp.toDouble(), cosr_cosp.toDouble())
        val roll = rollRad * (180 / PI)

        // Pitch (rotation around the Y-axis)
        val sinp = 2f * (w * y - z * x)
        // Rounding can push sinp to or past ±1, where asin would return NaN, so pitch is clamped
        // to ±90 degrees with the sign of sinp.
        val pitchRad = if (abs(sinp) >= 1) {
            // use 90 degrees if out of range
            Math.copySign(PI / 2, sinp.toDouble())
        } else {
            asin(sinp.toDouble())
        }
        val pitch = pitchRad * (180 / PI)

        // Yaw (rotation around the Z-axis)
        val siny_cosp = 2f * (w * z + x * y)
        val cosy_cosp = 1f - 2f * (y * y + z * z)
        val yawRad = atan2(siny_cosp.toDouble(), cosy_cosp.toDouble())
        val yaw = yawRad * (180 / PI)

        return OrientationData(
            roll.toFloat(),
            pitch.toFloat(),
            yaw.toFloat(),
            headingDegrees
        )
    }
    }
}
