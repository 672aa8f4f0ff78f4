package org.lansaza.lib.theme.shapes

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.lansaza.lib.theme.AppTheme
import resources.R

@Composable
fun Ball(
    modifier: Modifier = Modifier,
    size: Dp = 12.dp,
    color: Color = AppTheme.colors.shapeColor
) {
    // The order of steps matters: set the width and height to size, clip, then paint color in a
    // circle. Change the order and the painted area or clip changes.
    Box(modifier.size(size).clipToBounds().background(color, CircleShape))
}

@Preview
@Composable
fun BallPreview() {
    Ball(size = 32.dp, color = colorResource(R.color.kustom_light_red))
}
