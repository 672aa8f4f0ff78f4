package graphics

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter

/**
 * Inverts the red, green and blue of what it draws, keeping alpha; used for previews on dark
 * backgrounds.
 */
object InvertColorFilter : ColorMatrixColorFilter(
    ColorMatrix(
        floatArrayOf(
            -1f, 0f, 0f, 0f, 255f,
            0f, -1f, 0f, 0f, 255f,
            0f, 0f, -1f, 0f, 255f,
            0f, 0f, 0f, 1f, 0f
        )
    )
)
