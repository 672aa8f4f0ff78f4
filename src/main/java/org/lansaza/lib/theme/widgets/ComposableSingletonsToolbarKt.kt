/*
 * Wraps a call to Toolbar() with no arguments in a reassignable composable lambda.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.runtime.Composable

internal object ComposableSingletonsToolbarKt {
    var lambda_1: @Composable () -> Unit = {
        Toolbar()
    }

}
