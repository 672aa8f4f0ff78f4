package org.lansaza.lib.theme.widgets

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

internal object ComposableSingletonsToolbarKt {
    /**
     * Renders Toolbar with all of its default arguments.
     */
    var lambda_1 = composableLambdaInstance(-985532307, false) { _: Composer, _: Int ->
        Toolbar()
    }

}
