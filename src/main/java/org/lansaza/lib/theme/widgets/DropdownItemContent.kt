package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.TextKt
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt

internal class DropdownItemContent(
    private val entry: Map.Entry<String, String>
) : Function3<RowScope, Composer?, Int, Unit> {
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public override operator fun invoke(
        dropdownMenuItem: RowScope,
        composer: Composer?,
        changed: Int
    ) {
        // With mask 81 and 16, the body is skipped only when the scope slot is unchanged and
        // skipping is allowed.
        if (changed and 81 != 16 || !composer!!.p()) {
            if (ComposerKt.b0()) {
                ComposerKt.r0(
                    -2059637285,
                    changed,
                    -1,
                    "org.lansaza.lib.theme.widgets.BoxedDropdownMenu.<anonymous>.<anonymous>.<anonymous>.<anonymous> (Box.kt:269)"
                )
            }
            // Only the entry's value is shown. The trailing 131070 marks every parameter after the
            // text as defaulted.
            TextKt.c(
                entry.value, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                composer, 0, 0, 131070
            )
            if (ComposerKt.b0()) {
                ComposerKt.q0()
            }
        } else {
            composer!!.d0()
        }
    }
}
