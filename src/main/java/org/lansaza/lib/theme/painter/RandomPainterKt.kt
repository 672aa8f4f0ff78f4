/*
 * Builds a bitmap of random-coloured pixels at the given size and wraps it as a painter.
 */
package org.lansaza.lib.theme.painter

import android.graphics.Bitmap
import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import kotlin.random.Random

@Composable
fun randomPainter(
    size: Size
): Painter {
    // Fractions of a pixel are dropped.
    val width = size.width.toInt()
    val height = size.height.toInt()
    // Each pixel is a random ARGB value
    val colors = IntArray(width * height) {
        (Random.nextInt(0, 255) shl 24) or (Random.nextInt(0, 255) shl 16) or
            (Random.nextInt(0, 255) shl 8) or Random.nextInt(0, 255)
    }
    // Android rejects a zero width or height, so a size under one pixel on either axis throws
    // here.
    val bitmap = Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888)

    return BitmapPainter(bitmap.asImageBitmap())
}
