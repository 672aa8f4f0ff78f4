package org.lansaza.lib.options

import android.content.Context
import android.graphics.ColorMatrix
import resources.AppResources.StringResources
import org.lansaza.lib.utils.ColorMatrixFilters
import org.lansaza.lib.utils.Labeled

/**
 * Filters that can be applied to animations.
 */
enum class AnimationFilter : Labeled {
    /**
     * Desaturate.
     */
    DESATURATE,

    /**
     * Contrast.
     */
    CONTRAST,

    /**
     * Brighten.
     */
    BRIGHTEN,

    /**
     * Darken.
     */
    DARKEN,

    /**
     * Invert.
     */
    INVERT,

    /**
     * Sepia.
     */
    SEPIA,

    /**
     * Hue.
     */
    HUE_ROTATE;

    /**
     * One matrix per enum constant, shared by every call on that constant, so concurrent apply
     * calls on the same filter would overwrite each other's work.
     */
    private val tempMatrix by lazy { ColorMatrix() }

    /**
     * Apply a filter to the ColorMatrix, using the passed amount value (from 0 to 1).
     *
     * @param colorMatrix the [ColorMatrix] to be modified.
     * @param amount The amount to be applied. Value can range from 0 to 1.
     */
    fun apply(colorMatrix: ColorMatrix, amount: Float) {
        // Reset first so nothing from the previous call leaks into this one; the filter is built
        // from identity.
        tempMatrix.reset()
        when (this) {
            // Desaturate passes amount as is, while every other filter passes 1 - amount, so the
            // same amount maps to opposite ends here: 0.2 gives saturation 0.2, but contrast 0.8.
            DESATURATE -> tempMatrix.setSaturation(amount)
            CONTRAST -> ColorMatrixFilters.applyContrast(tempMatrix, 1f - amount)
            BRIGHTEN -> ColorMatrixFilters.applyBrightness(tempMatrix, 1f - amount)
            DARKEN -> ColorMatrixFilters.applyExposure(tempMatrix, 1f - amount)
            INVERT -> ColorMatrixFilters.applyInvertAmount(tempMatrix, 1f - amount)
            SEPIA -> ColorMatrixFilters.applySepiaAmount(tempMatrix, 1f - amount)
            HUE_ROTATE -> ColorMatrixFilters.rotateHue(tempMatrix, 1f - amount)
        }
        // Post-concatenation appends this filter after whatever the caller already put in
        // colorMatrix, so calling filters in a different order can give a different result.
        colorMatrix.postConcat(tempMatrix)
    }

    /**
     * Exhaustive when: a new constant will not compile until it gets a label string here and a
     * branch in apply.
     */
    override fun label(context: Context): String = context.getString(
        when (this) {
            DESATURATE -> StringResources.option_animationfilter_desaturate
            CONTRAST -> StringResources.option_animationfilter_contrast
            BRIGHTEN -> StringResources.option_animationfilter_brighten
            DARKEN -> StringResources.option_animationfilter_darken
            INVERT -> StringResources.option_animationfilter_invert
            SEPIA -> StringResources.option_animationfilter_sepia
            HUE_ROTATE -> StringResources.option_animationfilter_hue
        }
    )
}
