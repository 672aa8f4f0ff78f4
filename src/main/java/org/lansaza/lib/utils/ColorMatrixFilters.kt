/*
 * Writes one colour effect into a caller-supplied ColorMatrix instead of returning a new one. Most
 * effects begin with setScale or setSaturation, which reset the matrix and discard earlier
 * content. applyBrightness only overwrites the offset column, and rotateHue multiplies onto
 * existing content, so both can follow another effect. Scaling must run before
 * setBrightnessOffset, or the reset wipes the offsets.
 */
package org.lansaza.lib.utils

import android.graphics.Color
import android.graphics.ColorMatrix
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * Helper to implement common ColorMatrix effects
 */
object ColorMatrixFilters {

    @JvmStatic
    fun applyBrightness(cm: ColorMatrix, brightness: Float) {
        setBrightnessOffset(cm, brightness)
    }

    @JvmStatic
    fun applyTint(cm: ColorMatrix, color: Int) {
        // The channel scales run from 0 to 1, one per colour component.
        val scale = 1f / 255f
        val cmFilter = ColorMatrix()
        cmFilter.setScale(
            Color.red(color) * scale,
            Color.green(color) * scale,
            Color.blue(color) * scale,
            Color.alpha(color) * scale
        )
        // Greys the colour first, then setConcat applies the channel scale after it, so an opaque
        // pure red (scale 1, 0, 0, 1) sends each grey level to the red channel only.
        cm.setSaturation(0f)
        cm.setConcat(cmFilter, cm)
    }

    @JvmStatic
    fun applyContrast(cm: ColorMatrix, contrast: Float) {
        // contrast 0 gives scale 1 and offset 0, so nothing changes; contrast 1 gives scale 2 and
        // offset -0.5, which becomes -127.5 and keeps mid-grey 127.5 in place.
        val contrastFloat = contrast + 1.0f
        val o = 0.5f * (-contrastFloat + 1f)
        scaleRgb(cm, contrastFloat)
        setBrightnessOffset(cm, o)
    }

    @JvmStatic
    fun applyExposure(cm: ColorMatrix, exposure: Float) {
        scaleRgb(cm, exposure)
    }

    @JvmStatic
    fun rotateHue(cm: ColorMatrix, value: Float) {
        val angle = PI.toFloat() * value
        // value 1 is a half turn of the hue; 0 returns before cm is touched.
        if (angle == 0f) return
        val cosa = cos(angle.toDouble()).toFloat()
        val sina = sin(angle.toDouble()).toFloat()

        // Luminance weights of the red, green and blue channels
        val rwgt = 0.213f
        val gwgt = 0.715f
        val bwgt = 0.072f
        val rInv = 1f - rwgt
        val bInv = 1f - bwgt
        val gBase = cosa * -gwgt + gwgt
        val bBase = -bwgt * cosa + bwgt
        val rBase = -rwgt * cosa + rwgt

        val rwgta = cosa * rInv + rwgt + sina * -rwgt
        val gwgta = -gwgt * sina + gBase
        val bwgta = bBase + sina * bInv
        val rwgtb = 0.143f * sina + rBase
        val gwgtb = (1f - gwgt) * cosa + gwgt + 0.14f * sina
        val bwgtb = bBase + -0.283f * sina
        val rwgtc = rBase + -rInv * sina
        val gwgtc = gBase + gwgt * sina
        val bwgtc = cosa * bInv + bwgt + sina * bwgt

        cm.postConcat(
            ColorMatrix(
                floatArrayOf(
                    rwgta, gwgta, bwgta, 0f, 0f,
                    rwgtb, gwgtb, bwgtb, 0f, 0f,
                    rwgtc, gwgtc, bwgtc, 0f, 0f,
                    0f, 0f, 0f, 1f, 0f,
                    0f, 0f, 0f, 0f, 1f
                )
            )
        )
    }

    @JvmStatic
    fun applyInvert(cm: ColorMatrix) {
        scaleRgb(cm, -1f)
        setBrightnessOffset(cm, 1f)
    }

    @JvmStatic
    fun applyInvertAmount(cm: ColorMatrix, value: Float) {
        // m is 1 - 2 × value: value 0 changes nothing, 0.5 gives scale 0 with offset 127.5 (flat
        // grey), and 1 gives scale -1 with offset 255, the same result as applyInvert.
        val m = 1f - value + (-1f * value)
        scaleRgb(cm, m)
        setBrightnessOffset(cm, value)
    }

    private fun scaleRgb(cm: ColorMatrix, scale: Float) {
        cm.setScale(scale, scale, scale, 1f)
    }

    @JvmStatic
    fun applySepiaTone(cm: ColorMatrix) {
        val cmFilter = ColorMatrix()
        cmFilter.setScale(1f, 0.95f, 0.82f, 1f)
        cm.setSaturation(0f)
        cm.setConcat(cmFilter, cm)
    }

    @JvmStatic
    fun applySepiaAmount(cm: ColorMatrix, amount: Float) {
        val rAmount: Float; val gAmount: Float; val bAmount: Float
        rAmount = amount * 1f
        gAmount = amount * 0.95f
        bAmount = amount * 0.82f
        // amount 0 means full saturation and unit scales, so nothing changes; amount 1 means
        // saturation 0 with scales 1, 0.95 and 0.82, as in applySepiaTone.
        val cmB = 1 - amount

        val cmFilter = ColorMatrix()
        cmFilter.setScale(cmB + rAmount, cmB + gAmount, cmB + bAmount, 1f)
        cm.setSaturation(cmB)
        // postConcat scales the colours after desaturation is applied.
        cm.postConcat(cmFilter)
    }

    private fun setBrightnessOffset(cm: ColorMatrix, brightness: Float) {
        val offset = 255 * brightness
        // Entries 4, 9 and 14 are the constant terms of the red, green and blue rows; alpha's
        // offset stays untouched.
        cm.array[4] = offset
        cm.array[9] = offset
        cm.array[14] = offset
    }
}
