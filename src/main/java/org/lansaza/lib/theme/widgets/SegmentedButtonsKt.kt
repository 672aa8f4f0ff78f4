/*
 * Draws the options as equal-width cells inside the theme's input frame and keeps a selection
 * state object in step with the chosen index. The state is remembered against the options and both
 * colors. Both the selectedIndex effect and each tap call scrollToIndex with the composition's
 * coroutine scope. Each label takes its color from the state's colors list, by position.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import org.lansaza.lib.theme.AppTheme

/**
 * A row of [options], one of them selected; a tap moves the selection there with an animated
 * colour and reports the tapped index and option.
 */
@Composable
fun SegmentedButtons(
    options: List<String>,
    selectedIndex: Int,
    onSelected: (Int, String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val selectedColor = AppTheme.colors.accent
    val unselectedColor = AppTheme.colors.textSecondary
    // selectedIndex is not a key, so the state outlives a change of selection and takes only its
    // starting index from here; a new options list or theme color builds a fresh state.
    val state = remember(options, selectedColor, unselectedColor) {
        MultiSelectorStateImpl(options, selectedIndex, selectedColor, unselectedColor)
    }
    val scope = rememberCoroutineScope()
    // Reruns when the caller's index changes, for example from 0 to 2 after a parent update,
    // bringing the state to the new index even without a tap.
    LaunchedEffect(state, selectedIndex) {
        state.scrollToIndex(scope, selectedIndex)
    }
    Row(
        modifier = modifier
            .clip(AppTheme.shapes.small)
            .border(1.dp, AppTheme.colors.inputBorder, AppTheme.shapes.small)
            .background(AppTheme.colors.inputBackground)
    ) {
        options.forEachIndexed { index, option ->
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .clickable {
                        state.scrollToIndex(scope, index)
                        onSelected(index, option)
                    },
                contentAlignment = Alignment.Center
            ) {
                // colors needs an entry for every option index, or this read goes out of range.
                Text(text = option, color = state.colors[index], style = AppTheme.typography.button)
            }
        }
    }
}
