package org.lansaza.lib.theme.shapes

import androidx.compose.foundation.BackgroundKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.runtime.RecomposeScopeImplKt
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.ColorResources_androidKt
import androidx.compose.ui.unit.Dp
import org.lansaza.lib.theme.AppTheme
import preview.ComponentPreview
import resources.R

@Composable
@ComposableTarget(applier = "androidx.compose.ui.UiComposable")
public fun Ball(
    modifier: Modifier?,
    size: Float,
    color: Long,
    composer: Composer?,
    changed: Int,
    changedDefault: Int
) {
    var modifier: Modifier? = modifier
    var size: Float = size
    var color: Long = color
    // Each parameter owns a 3-bit slot in changed: modifier uses bits 1-2 (mask 14), size bits 4-5
    // (mask 112), color bits 7-8 (mask 896). Bit 0 marks a forced recomposition.
    val restartComposer = composer!!.o(-1998269381)
    var realChanged = changed
    val default1o1 = (changedDefault and 1)
    // A defaulted modifier is marked static (6), so it never triggers recomposition by itself.
    if (default1o1 != 0) {
        realChanged = realChanged or 6
    } else if (changed and 14 == 0) {
        // The modifier is compared only when the caller left its slot unknown: 4 means it differs
        // from the remembered value, 2 means it is the same.
        realChanged = realChanged or (if (restartComposer.q0(modifier)) 4 else 2)
    }
    val default1o2 = (changedDefault and 2)
    if (default1o2 != 0) {
        realChanged = realChanged or 48
    } else if (changed and 112 == 0) {
        // Size is compared the same way, with 32 for changed and 16 for unchanged.
        realChanged = realChanged or (if (restartComposer.d(size)) 32 else 16)
    }
    val default1o3 = (changedDefault and 4)
    if (changed and 896 == 0) {
        // A defaulted color is always reported as unchanged (128) here; it is resolved from the
        // theme below, after this check.
        realChanged = realChanged or (if (default1o3 == 0 && restartComposer.g(color)) 256 else 128)
    }
    // The body is skipped only when every slot reads unchanged (731 masks the slots, 146 means all
    // unchanged) and the composer allows skipping.
    if (realChanged and 731 != 146 || !restartComposer.p()) {
        restartComposer.S()
        // Defaults are filled in only on the first composition or a forced one. Otherwise the
        // remembered values are reused via d0.
        if (changed and 1 == 0 || restartComposer.i0()) {
            if (default1o1 != 0) {
                modifier = Modifier.d0
            }
            if (default1o2 != 0) {
                size = Dp.h(12f)
            }
            if (default1o3 != 0) {
                color = AppTheme.getColors(restartComposer, 6).getShapeColor()
                // The color now comes from the theme rather than the caller, so its slot is
                // cleared and later calls cannot treat it as known.
                realChanged = realChanged and 896.inv()
            }
        } else {
            restartComposer.d0()
            if (default1o3 != 0) {
                realChanged = realChanged and 896.inv()
            }
        }
        restartComposer.G()
        if (ComposerKt.b0()) {
            ComposerKt.r0(-1998269381, realChanged, -1, "org.lansaza.lib.theme.shapes.Ball (Ball.kt:23)")
        }
        // The order of steps matters: set the width and height to size, clip, then paint color in
        // RoundedCornerShapeKt.k(). Change the order and the painted area or clip changes.
        androidx.compose.foundation.layout.l_2.a(
            BackgroundKt.c(
                androidx.compose.ui.draw.h_2.b(
                    SizeKt.i(SizeKt.B(modifier, size), size)
                ),
                color,
                RoundedCornerShapeKt.k()
            ),
            restartComposer,
            0
        )
        if (ComposerKt.b0()) {
            ComposerKt.q0()
        }
    } else {
        restartComposer.d0()
    }
    // The restart lambda re-invokes Ball with the current values. It sets bit 0 to force
    // recomposition and keeps changedDefault, so defaults are resolved again.
    val endRestartGroupReloadGroup = restartComposer.s()
    if (endRestartGroupReloadGroup != null) {
        endRestartGroupReloadGroup.a { nextComposer: Composer?, _: Int ->
            Ball(modifier, size, color, nextComposer, RecomposeScopeImplKt.b(changed or 1), changedDefault)
        }
    }
}

@Composable
@ComposableTarget(applier = "androidx.compose.ui.UiComposable")
@ComponentPreview
public fun BallPreview(
    composer: Composer?,
    changed: Int
) {
    val restartComposer = composer!!.o(1151321035)
    // Any nonzero changed forces the preview body, because the preview has no parameters to
    // compare.
    if (changed != 0 || !restartComposer.p()) {
        if (ComposerKt.b0()) {
            ComposerKt.r0(1151321035, changed, -1, "org.lansaza.lib.theme.shapes.BallPreview (Ball.kt:35)")
        }
        // changed 48 marks size as static, and changedDefault 1 lets modifier take its default.
        Ball(
            null,
            Dp.h(32f),
            ColorResources_androidKt.a(
                R.color.kustom_light_red,
                restartComposer,
                0
            ),
            restartComposer,
            48,
            1
        )
        if (ComposerKt.b0()) {
            ComposerKt.q0()
        }
    } else {
        restartComposer.d0()
    }
    val endRestartGroupReloadGroup = restartComposer.s()
    if (endRestartGroupReloadGroup != null) {
        endRestartGroupReloadGroup.a { nextComposer: Composer?, _: Int ->
            BallPreview(nextComposer, RecomposeScopeImplKt.b(changed or 1))
        }
    }
}
