/*
 * Exposes a preview lambda that renders MicroToolbar called with no arguments.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.runtime.Composable

internal object ToolbarComposables {
    val `toolbarPreview`: @Composable () -> Unit
        get() = ToolbarPreviewContent
}

private val ToolbarPreviewContent: @Composable () -> Unit = {
    MicroToolbar()
}
