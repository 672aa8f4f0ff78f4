/*
 * Draws a switch as a rounded track with a circular icon thumb that slides between its two ends as
 * `checked` changes. The switch keeps no checked state of its own. A tap only reports the opposite
 * value through onCheckedChange, and the caller must pass that value back as `checked` for the
 * thumb to move. The thumb's position is an animated float in the range -1 to 1, used as a
 * horizontal alignment bias. Track and thumb colours come from the given SwitchColors for the
 * current enabled and checked values.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.SwitchColors
import androidx.compose.material.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.ui.tooling.preview.Preview
import org.lansaza.lib.theme.AppTheme
import org.lansaza.lib.theme.ProvideAppTheme

@Composable
public fun IconSwitch(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    colors: SwitchColors = SwitchDefaults.colors(),
    checkedIcon: Painter = rememberVectorPainter(Icons.Filled.Check),
    uncheckedIcon: Painter = rememberVectorPainter(Icons.Filled.Close),
    thumbSize: Dp = 1.dp,
    trackWidth: Dp = 36.dp,
    cornerRadius: Int = 50,
    iconPadding: Dp = 4.dp,
    iconSize: Dp = 20.dp
): Unit {
    // Remembered so the same source survives recomposition; passing it with a null indication
    // means a tap draws no ripple.
    val interactionSource = remember { MutableInteractionSource() }
    // -1 keeps the thumb at the start, 1 moves it to the end
    val thumbOffset by animateFloatAsState(if (checked) 1.0f else -1.0f)
    // derivedStateOf rebuilds the alignment on every animation frame of thumbOffset; for example,
    // 0.0 halfway through a toggle centres the thumb within the row.
    val thumbAlignment by remember { derivedStateOf { BiasAlignment(thumbOffset, 0.0f) } }
    // Both colours are State values read by delegation, so a change to enabled or checked swaps
    // them on the next recomposition.
    val activeColor by colors.trackColor(enabled, checked)
    val colorEnd by colors.thumbColor(enabled, checked)
    // The total width is the track plus thumbSize on each side; with the defaults that is 36 + 2 ×
    // 1 = 38 dp.
    Box(
        modifier = modifier
            .width(trackWidth + thumbSize * 2)
            .clickable(interactionSource = interactionSource, indication = null) {
                // With a null callback a tap does nothing; the value sent is the negation of the
                // `checked` passed in, not of the animation's current position.
                onCheckedChange?.invoke(!checked)
            },
        contentAlignment = Alignment.CenterStart
    ) {
        // Track
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(iconSize)
                .padding(horizontal = 2.dp, vertical = 2.dp)
                .background(activeColor, RoundedCornerShape(cornerRadius))
        )
        // Thumb
        Box(
            modifier = Modifier
                .padding(thumbSize)
                .fillMaxWidth(),
            contentAlignment = thumbAlignment
        ) {
            // The painter and its description switch at once when checked changes, while only the
            // thumb's position animates.
            Icon(
                painter = if (checked) checkedIcon else uncheckedIcon,
                contentDescription = if (checked) "ON" else "OFF",
                modifier = Modifier
                    .size(iconSize)
                    .shadow(2.dp, CircleShape)
                    .background(colorEnd, CircleShape)
                    .padding(iconPadding),
                tint = AppTheme.colors.iconTint
            )
        }
    }
}

@Preview
@Composable
public fun IconSwitchPreviewOn(): Unit {
    val checked = remember { mutableStateOf(true) }
    ProvideAppTheme {
        Box(contentAlignment = Alignment.Center) {
            // The callback writes to remembered state that flows back in as checked, so tapping
            // the preview toggles it.
            IconSwitch(
                checked = checked.value,
                onCheckedChange = { checked.value = it }
            )
        }
    }
}

@Preview
@Composable
public fun IconSwitchPreviewOff(): Unit {
    var checked by remember { mutableStateOf(false) }
    IconSwitch(
        checked = checked,
        onCheckedChange = { checked = it }
    )
}
