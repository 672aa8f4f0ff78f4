package org.lansaza.lib.editor.preview.widget

import android.view.View
import android.view.ViewGroup

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import org.lansaza.lib.theme.AppTheme
import org.lansaza.lib.theme.painter.checkerPattern

/**
 * Data class; width and height are read from the view when accessed unless given explicitly.
 */
@Stable
data class PresetPreviewState(
    // --- Fonti dati ---
    val rootView: ViewGroup? = null,

    // --- Override dimensioni preview (pixel). Se null, deduci da view/root ---
    val zoomedViewId: Int? = null,
    val previewWidth: Int? = null,
    val previewHeight: Int? = null,

    // --- Arredamento ---
    val frameToBgPadding: Dp = 8.dp,
    val frameShape: Shape = RoundedCornerShape(8.dp),
    val frameBorderColor: Color = Color.Black,
    val frameBorderSize: Dp = 1.dp,
    val previewToFramePadding: Dp = 0.dp,

    // --- Bordo di selezione sulla preview ---
    val selectedViewId: Int? = null,
    val selectionStrokeColor: Color = Color.Yellow,
    val selectionStrokeSize: Float = 2f,

    // ----- hook per i painter di background -----
    val backgroundPainterFactory: @Composable (Size) -> Painter = { size -> checkerPattern(size) },
    val wallpaperPainterFactory: @Composable (Size) -> Painter = { ColorPainter(AppTheme.colors.wallpaper) },

    val timeStamp: Long? = null
) {

    // -------------------------------
    // Metriche risolte
    // -------------------------------
    val resolvedWidth: Float?
        get() {
            // Width is read again from the view on every access. An explicit previewWidth always
            // wins, then the zoomed child, then the root.
            val w = previewWidth ?: (zoomedViewId?.let { rootView?.findViewById<View>(it)?.width } ?: rootView?.width)
            return w?.toFloat()
        }

    val resolvedHeight: Float?
        get() {
            // Height is read again from the view on every access. An explicit previewHeight always
            // wins, then the zoomed child, then the root.
            val h = previewHeight ?: (zoomedViewId?.let { rootView?.findViewById<View>(it)?.height } ?: rootView?.height)
            return h?.toFloat()
        }

    // Rapporto larghezza/altezza; 1 se il risultato non è positivo
    val aspectRatio: Float
        get() {
            val w = resolvedWidth ?: 0f
            val h = resolvedHeight ?: 1f
            // Example: 1080 by 1920 gives 0.5625. A missing width yields 0, which falls back to 1.
            return (w / h).takeIf { it > 0f } ?: 1f
        }
}
