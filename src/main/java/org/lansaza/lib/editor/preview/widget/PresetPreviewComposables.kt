/*
 * Draws a scaled device preview inside a bordered frame, over a background painted to the area it
 * occupies. PresetPreview records its own laid-out size in remembered state. That size drives both
 * the background painter and a uniform scale that fits the preview's pixel size inside the area
 * minus frame padding. Inside the frame, a wallpaper painter fills the box. Either a gradient
 * placeholder or an AndroidView hosting PresetPreviewView sits on top, depending on whether the
 * state has a root view. PresetPreviewPreview feeds it a sample state with checker and Penrose
 * painters.
 */
package org.lansaza.lib.editor.preview.widget

import android.content.res.Configuration
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.paint
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RadialGradientShader
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.graphics.ColorUtils
import org.lansaza.lib.theme.AppTheme
import org.lansaza.lib.theme.dpToPx
import org.lansaza.lib.theme.painter.checkerPattern
import org.lansaza.lib.theme.painter.penroseTiling
import org.lansaza.lib.theme.pxToDp

/**
 * Reads everything from PresetPreviewState; the only local state is the measured size of the outer
 * box.
 */
@Composable
fun PresetPreview(
    state: PresetPreviewState,
    modifier: Modifier = Modifier,
) {
    val configuration = LocalConfiguration.current
    // Measured width in pixels, 0 until the first onGloballyPositioned callback; writing it causes
    // recomposition, so the painter and scale below are recomputed with the real size.
    var backgroundBorderWidth by
        remember {
            mutableStateOf(0f)
        }
    var backgroundBorderHeight by
        remember {
            mutableStateOf(0f)
        }

    // The factory runs on every recomposition with the current measured size, so on the first
    // composition it receives Size(0, 0).
    val backgroundPainter =
        state.backgroundPainterFactory(
            Size(backgroundBorderWidth, backgroundBorderHeight)
        )
    // With no resolved size in the state, the screen size converted to pixels stands in as the
    // preview size.
    val previewWidth = state.resolvedWidth ?: configuration.screenWidthDp.dp.dpToPx()
    val previewHeight = state.resolvedHeight ?: configuration.screenHeightDp.dp.dpToPx()
    // Converted to pixels so it can be subtracted from the measured pixel size.
    val framePaddingPx = state.frameToBgPadding.dpToPx()
    val backgroundModifier =
        modifier
            .fillMaxSize()
            .onGloballyPositioned { coordinates ->
                backgroundBorderWidth = coordinates.size.width.toFloat()
                backgroundBorderHeight = coordinates.size.height.toFloat()
            }.paint(backgroundPainter)
    Box(
        modifier = backgroundModifier,
        contentAlignment = Alignment.Center,
    ) {
        // Fit the preview into the measured area, leaving the frame padding on each side
        val scale =
            minOf(
                1f / previewWidth * (backgroundBorderWidth - 2 * framePaddingPx),
                1f / previewHeight * (backgroundBorderHeight - 2 * framePaddingPx)
            )
        // Example: preview 1080x1920, measured box 1000x1000 px, padding 30 px gives min(940/1080,
        // 940/1920) = min(0.870, 0.490) = 0.490, so the frame is about 529x940 px.
        val frameWidth = previewWidth * scale
        val frameHeight = previewHeight * scale
        // The frame is left out entirely when the scale is exactly zero.
        if (scale != 0f) {
            // The border is drawn with the same shape used for clipping, so the stroke follows the
            // rounded corners.
            Box(
                modifier =
                    Modifier
                        .align(Alignment.Center)
                        .clip(state.frameShape)
                        .border(BorderStroke(state.frameBorderSize, state.frameBorderColor), state.frameShape)
                        .width(frameWidth.toInt().pxToDp().dp)
                        .height(frameHeight.toInt().pxToDp().dp),
            ) {
                // The wallpaper painter receives the unscaled preview size, not the frame size;
                // paint then fits it into the frame box.
                val framePainter =
                    state.wallpaperPainterFactory(Size(previewWidth, previewHeight))
                Box(
                    modifier =
                        Modifier
                            .clipToBounds()
                            .matchParentSize()
                            .paint(framePainter),
                )
                // With no root view to show, a gradient placeholder takes the preview's place,
                // using the same padding and aspect ratio as the real view.
                if (state.rootView == null) {
                    PresetPreviewPlaceholder(
                        modifier =
                            Modifier
                                .align(Alignment.Center)
                                .padding(state.previewToFramePadding)
                                .clipToBounds()
                                .aspectRatio(state.aspectRatio)
                                .matchParentSize(),
                    )
                } else {
                    // The factory block runs only when the view is created, so preset, zoom, sizes
                    // and stroke settings are applied once; on each recomposition the update block
                    // only invalidates the view and pushes the current selectedViewId.
                    AndroidView(
                        factory = { context ->
                            PresetPreviewView(context).apply {
                                // Resolved sizes are truncated to Int and passed as null when the
                                // state has none.
                                updatePreset(
                                    state.rootView,
                                    state.zoomedViewId,
                                    state.resolvedWidth?.toInt(),
                                    state.resolvedHeight?.toInt(),
                                )
                                // The view takes an ARGB int, so the Compose color is converted
                                // here.
                                selectionBoundsStrokeColor = state.selectionStrokeColor.toArgb()
                                selectionBoundsStrokeWidth = state.selectionStrokeSize
                            }
                        },
                        modifier =
                            Modifier
                                .align(Alignment.Center)
                                .padding(state.previewToFramePadding)
                                .aspectRatio(state.aspectRatio)
                                .clipToBounds()
                                .matchParentSize(),
                        update = { preview ->
                            preview.invalidate()
                            preview.selectedViewId = state.selectedViewId
                        },
                    )
                }
            }
        }
    }
}

@Composable
fun PresetPreviewPlaceholder(modifier: Modifier = Modifier) {
    // The gradient's center (250, 250) and radius 500 are fixed pixel values, not relative to the
    // box size.
    Box(
        modifier =
            modifier.background(
                ShaderBrush(
                    RadialGradientShader(
                        Offset(250f, 250f),
                        500f,
                        listOf(Color(0xFFFE2E2E), Color(0xFF222200)),
                    )
                )
            )
    )
}

/**
 * Renders in dark mode at design time with a 1080x1920 preview.
 */
@Preview(name = "Preset Preview", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
fun PresetPreviewPreview() {
    // Remembered once and never reassigned, so the lambdas inside keep their identity across
    // recompositions.
    val previewState by
        remember {
            mutableStateOf(
                PresetPreviewState(
                    previewWidth = 1080,
                    previewHeight = 1920,
                    frameToBgPadding = 12.dp,
                    frameShape = RoundedCornerShape(32.dp),
                    frameBorderColor = Color.Gray,
                    frameBorderSize = 4.dp,
                    previewToFramePadding = 32.dp,
                    backgroundPainterFactory = { size ->
                        checkerPattern(
                            size = size,
                            darkSquareColor = Color(0xFF1E1E1E),
                            lightSquareColor = Color(0xFF2E2E2E)
                        )
                    },
                    wallpaperPainterFactory = { size ->
                        val color1 = Color.Yellow.toArgb()
                        val color2 = Color.Black.toArgb()
                        // Blends from the first to the second color across the tile index
                        val colorFunction =
                            remember {
                                { total: Int, index: Int ->
                                    ColorUtils.blendARGB(
                                        color1,
                                        color2,
                                        if (total > 0) 1f / total * index else 0f
                                    )
                                }
                            }
                        penroseTiling(size, 10, 0f, colorFunction)
                    },
                )
            )
        }
    // Provides AppTheme.colors for the background below.
    AppTheme {
        Box(
            modifier = Modifier
                .padding(32.dp)
                .background(AppTheme.colors.background),
        ) {
            // Gives PresetPreview a square area that fills the width; it measures that area
            // itself.
            PresetPreview(
                state = previewState,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f),
            )
        }
    }
}
