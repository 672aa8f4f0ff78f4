package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.layout.w1_2
import androidx.compose.material.u5_2
import androidx.compose.runtime.i_2
import androidx.compose.runtime.n_2
import androidx.compose.runtime.u_2
import androidx.compose.runtime.x_2

internal class DropdownItemContent(
    private val entry: Map.Entry<String, String>
) : Function3<w1_2, u_2?, Int, Unit> {
    @i_2
    @n_2(applier = "androidx.compose.ui.UiComposable")
    public override operator fun invoke(
        dropdownMenuItem: w1_2,
        composer: u_2?,
        changed: Int
    ) {
        // With mask 81 and 16, the body is skipped only when the scope slot is unchanged and
        // skipping is allowed.
        if (changed and 81 != 16 || !composer!!.p()) {
            if (x_2.b0()) {
                x_2.r0(
                    -2059637285,
                    changed,
                    -1,
                    "org.lansaza.lib.theme.widgets.BoxedDropdownMenu.<anonymous>.<anonymous>.<anonymous>.<anonymous> (Box.kt:269)"
                )
            }
            // Only the entry's value is shown. The trailing 131070 marks every parameter after the
            // text as defaulted.
            u5_2.c(
                entry.value, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                composer, 0, 0, 131070
            )
            if (x_2.b0()) {
                x_2.q0()
            }
        } else {
            composer!!.d0()
        }
    }
}
