package org.lansaza.lib.options

import android.content.Context
import resources.AppResources.StringResources
import com.mikepenz.community_material_typeface_library.CommunityMaterial
import com.mikepenz.iconics.typeface.IIcon
import org.lansaza.config.BuildEnv
import org.lansaza.lib.utils.EnumLabels
import org.lansaza.lib.utils.Labeled

/**
 * The type of animation, from none to scroll, visualizer, ecc.
 */
enum class AnimationType : Labeled {
    /**
     * No animation.
     */
    DISABLED,

    /**
     * Horizontal scrolling.
     */
    SCROLL,

    /**
     * Vertical scrolling.
     */
    SCROLL_Y,

    /**
     * Gyro based
     */
    GYRO,

    /**
     * Audio visualizer
     */
    VISUALIZER,

    /**
     * Trigger based.
     */
    SWITCH,

    /**
     * Triggered by visibility.
     */
    VISIBILITY,

    /**
     * Triggered by unlock.
     */
    UNLOCK,

    /**
     * 1 clockwise full loop.
     */
    LOOP_FW,

    /**
     * 2 alternate full loop.
     */
    LOOP_2W,

    /**
     * User defined expression.
     */
    FORMULA;

    /**
     * Gets the icon for this animation type.
     */
    val icon: IIcon
        get() = when (this) {
            // Exhaustive when with no else, so adding a constant forces an icon choice here.
            SCROLL -> CommunityMaterial.Icon.cmd_format_horizontal_align_center
            SCROLL_Y -> CommunityMaterial.Icon.cmd_format_vertical_align_center
            GYRO -> CommunityMaterial.Icon.cmd_screen_rotation
            VISUALIZER -> CommunityMaterial.Icon.cmd_chart_bar_stacked
            SWITCH -> CommunityMaterial.Icon.cmd_toggle_switch_off
            VISIBILITY -> CommunityMaterial.Icon.cmd_eye
            UNLOCK -> CommunityMaterial.Icon.cmd_lock_open
            LOOP_FW -> CommunityMaterial.Icon.cmd_rotate_right
            LOOP_2W -> CommunityMaterial.Icon.cmd_loop
            FORMULA -> CommunityMaterial.Icon.cmd_calculator
            DISABLED -> CommunityMaterial.Icon.cmd_movie
        }

    /**
     * Animation uses an amount value.
     */
    fun hasAmount(): Boolean = isScroll() || isTimeBased()

    /**
     * Animation uses axis information.
     */
    fun hasAxis(): Boolean = this == GYRO

    /**
     * Animation supports formula.
     */
    fun hasFormula(): Boolean = this == FORMULA

    /**
     * Animation uses a trigger.
     */
    fun hasTrigger(): Boolean = this == SWITCH

    /**
     * Animation uses bars information.
     */
    fun hasVisualizerBars(): Boolean = this == VISUALIZER

    /**
     * The animation is currently enabled.
     *
     * @return true if animation is enabled.
     */
    fun isEnabled(): Boolean = this != DISABLED

    /**
     * Animation is a loop-like one.
     */
    fun isLoop(): Boolean = this == LOOP_2W || this == LOOP_FW

    /**
     * Animation is a scrolling one.
     */
    fun isScroll(): Boolean = this == SCROLL || this == SCROLL_Y

    /**
     * Animation should be time based.
     */
    fun isTimeBased(): Boolean = isLoop() || this == SWITCH || this == VISIBILITY || this == UNLOCK || this == FORMULA

    /**
     * On the watch variant UNLOCK is shown with the ambient label; every other case and variant
     * uses the generic enum label.
     */
    override fun label(context: Context): String = if (BuildEnv.isWatchVariant() && this == UNLOCK) {
        context.getString(StringResources.option_animationtype_ambient)
    } else {
        EnumLabels.getLabel(context, this)
    }
}
