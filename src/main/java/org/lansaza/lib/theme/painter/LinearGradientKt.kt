/*
 * Composable wrapper that builds a LinearGradientPainter.
 */
package org.lansaza.lib.theme.painter

import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter

/**
 * By default the gradient runs from the top-left corner straight down to size.height, giving a
 * vertical blend.
 */
@Composable
fun linearGradient(
    size: Size,
    colors: List<Color>,
    startOffset: Offset = Offset(0.0f, 0.0f),
    endOffset: Offset = Offset(0.0f, size.height)
): Painter = LinearGradientPainter(size, colors, startOffset, endOffset)
