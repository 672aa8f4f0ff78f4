/*
 * Composable entry point that builds a CheckerPainter with theme-based defaults.
 */
package org.lansaza.lib.theme.painter

import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp
import org.lansaza.lib.theme.AppTheme
import org.lansaza.lib.theme.dpToPx

/**
 * The defaults read AppTheme colours and turn 5dp into whole pixels, so they need a composition,
 * and a new painter is made on every call.
 */
@Composable
fun checkerPattern(
    size: Size,
    checkerSizePx: Int = 5.dp.dpToPx().toInt(),
    darkSquareColor: Color = AppTheme.colors.bgScreenMenuOverlay,
    lightSquareColor: Color = AppTheme.colors.fgScreenMenuTabContent
): Painter = CheckerPainter(size, checkerSizePx, darkSquareColor, lightSquareColor)
