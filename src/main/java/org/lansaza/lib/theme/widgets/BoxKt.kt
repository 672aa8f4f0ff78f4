/*
 * Provides the framed and titled containers the theme's screens are built from. BoxedBox is the
 * shared frame: it clips and borders the content with the theme's small shape and inputBorder
 * color, then pads it; BoxedText and HeaderBox build on it. HeaderBox keeps its open or closed
 * flag in remembered local state, so each box starts open. CheckerPatternBox sizes its pattern
 * from the space its parent allows.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.draw.paint
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.lansaza.lib.theme.AppTheme
import org.lansaza.lib.theme.painter.checkerPattern

/**
 * A box with the theme's input border and small shape around its content, padded inside.
 */
@Composable
fun BoxedBox(
    modifier: Modifier = Modifier,
    horizontalPadding: Dp = AppTheme.dims.boxContentPadding,
    verticalPadding: Dp = AppTheme.dims.boxContentPadding,
    content: @Composable BoxScope.() -> Unit,
) {
    // The order matters: clipping before the border keeps the outline on the shape's edge, and
    // padding last insets only the content, so the 1 dp border lies outside the padding.
    Box(
        modifier = modifier
            .clip(AppTheme.shapes.small)
            .border(1.dp, AppTheme.colors.inputBorder, AppTheme.shapes.small)
            .padding(horizontal = horizontalPadding, vertical = verticalPadding),
        content = content
    )
}

/**
 * A text in a bordered box; the whole box takes the click.
 */
@Composable
fun BoxedText(
    text: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // The click is on the frame itself, so a tap anywhere in the box, padding included, calls
    // onClick.
    BoxedBox(modifier = modifier.clickable { onClick() }) {
        Text(text = text, color = AppTheme.colors.textPrimary, style = AppTheme.typography.body)
    }
}

/**
 * A plain text in the theme's body style, as a box's content.
 */
@Composable
fun BoxText(
    text: String,
    modifier: Modifier = Modifier,
) {
    Text(text = text, modifier = modifier, color = AppTheme.colors.textPrimary, style = AppTheme.typography.body)
}

/**
 * A labelled one line text field without monospace, as a box's content.
 */
@Composable
fun TextInput(
    label: String,
    modifier: Modifier = Modifier,
    value: String,
    onValueChange: (String) -> Unit,
) {
    // monospace is fixed to false; every other argument passes straight through.
    InputTextField(value = value, modifier = modifier, monospace = false, label = label, onValueChange = onValueChange)
}

/**
 * A titled section: the header above its content, in a bordered box unless [showBorder] is false.
 * A collapsible box shows its content until the header is tapped, which hides it or shows it again.
 */
@Composable
fun HeaderBox(
    header: String,
    modifier: Modifier = Modifier,
    collapsible: Boolean = true,
    showBorder: Boolean = true,
    content: @Composable BoxScope.() -> Unit,
) {
    // Held with remember, so each HeaderBox starts expanded and keeps its flag only while it stays
    // in the composition; it is not kept across configuration changes.
    var expanded by remember { mutableStateOf(true) }
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(AppTheme.dims.small)) {
        Text(
            text = header,
            modifier = if (collapsible) Modifier.clickable { expanded = !expanded } else Modifier,
            color = AppTheme.colors.textSecondary,
            style = AppTheme.typography.caption
        )
        // A collapsed box leaves its content out of the composition rather than hiding it, so any
        // state inside the content is dropped and starts again when reopened.
        if (expanded) {
            if (showBorder) {
                BoxedBox(modifier = Modifier.fillMaxWidth(), content = content)
            } else {
                Box(modifier = Modifier.fillMaxWidth(), content = content)
            }
        }
    }
}

/**
 * A box drawn over the theme's checker pattern, the ground that shows a transparent image.
 */
@Composable
fun CheckerPatternBox(
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    BoxWithConstraints(modifier = modifier) {
        // Uses the largest size the parent allows rather than the content's size: 100 by 50 dp at
        // density 2 gives a 200 by 100 pixel pattern.
        val size = with(LocalDensity.current) { Size(maxWidth.toPx(), maxHeight.toPx()) }
        Box(modifier = Modifier.paint(checkerPattern(size)), content = content)
    }
}

/**
 * Opens or closes a dropdown menu held in [expanded].
 */
internal fun setDropdownOpen(expanded: MutableState<Boolean>, open: Boolean) {
    // Setting the value recomposes whatever reads this state.
    expanded.value = open
}
