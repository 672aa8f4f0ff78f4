/*
 * Holds the animated state of a selector with several options: a float position that slides
 * between option indices, plus weights for the first and last options that grow to 50 when that
 * option is selected and stay at 15 otherwise. scrollToIndex drives all three Animatables in the
 * caller's coroutine scope. colors is derived from the position, so it updates on every animation
 * frame.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Stable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import kotlin.math.absoluteValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Stable
class MultiSelectorStateImpl(
    options: List<String>,
    selectedOptionIndex: Int,
    private val selectedColor: Color,
    private val unselectedColor: Color,

    ) : PaletteScroller {
    /**
     * Clamped to 0..lastIndex, so an out-of-range start lands on the nearest end. The options list
     * must be non-empty, because otherwise lastIndex is -1 and coerceIn throws.
     */
    private val selectedPosition: Animatable<Float, AnimationVector1D> =
        Animatable(
            selectedOptionIndex.coerceIn(0, options.lastIndex).toFloat(),
        )

    private val firstWeight: Animatable<Float, AnimationVector1D> = Animatable(
        if (selectedOptionIndex == 0) {
            50f
        } else {
            15f
        },
    )
    private val lastWeight: Animatable<Float, AnimationVector1D> = Animatable(
        if (selectedOptionIndex == options.lastIndex) {
            50f
        } else {
            15f
        },
    )
    private val animationSpec = tween<Float>(500, easing = FastOutSlowInEasing)
    private val optionCount = options.size

    // Each option fades from the unselected to the selected color as the offset nears its index
    override val colors: List<Color> by derivedStateOf {
        // For example, at offset 1.3 option 1 is 70% of the way to selectedColor and option 2 is
        // 30%. Option 0's distance of 1.3 is capped at 1, so it stays unselectedColor.
        List(optionCount) { index ->
            lerp(
                unselectedColor,
                selectedColor,
                1f - (currentOffset - index).absoluteValue.coerceAtMost(1f),
            )
        }
    }

    override val currentOffset: Float
        get() = selectedPosition.value

    /**
     * Launches three coroutines so the position and both weights animate at once. If it is called
     * mid-animation, each animateTo cancels the running animation and continues from the current
     * value.
     */
    override fun scrollToIndex(scope: CoroutineScope, index: Int) {
        scope.launch {
            selectedPosition.animateTo(index.toFloat(), animationSpec = animationSpec)
        }
        scope.launch {
            firstWeight.animateTo(if (index == 0) 50f else 15f, animationSpec = animationSpec)
        }
        scope.launch {
            lastWeight.animateTo(
                if (index == optionCount - 1) 50f else 15f,
                animationSpec = animationSpec,
            )
        }
    }

    /**
     * Only the option count is kept, not the labels, so two states whose option lists differ only
     * in text can compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as MultiSelectorStateImpl
        if (selectedColor != other.selectedColor) return false
        if (unselectedColor != other.unselectedColor) return false
        if (selectedPosition != other.selectedPosition) return false
        if (firstWeight != other.firstWeight) return false
        if (lastWeight != other.lastWeight) return false
        if (optionCount != other.optionCount) return false
        if (animationSpec != other.animationSpec) return false

        return true
    }

    /**
     * Combines the same fields as equals, so objects that compare equal always produce matching
     * hashes.
     */
    override fun hashCode(): Int {
        var result = selectedColor.hashCode()
        result = 31 * result + unselectedColor.hashCode()
        result = 31 * result + selectedPosition.hashCode()
        result = 31 * result + firstWeight.hashCode()
        result = 31 * result + lastWeight.hashCode()
        result = 31 * result + optionCount
        result = 31 * result + animationSpec.hashCode()
        return result
    }
}
