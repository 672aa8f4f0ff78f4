/*
 * Exposes a preview lambda for TextCheckBox whose checked value is fixed at true and whose change
 * callback is empty, so no state updates.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.runtime.Composable

internal object TextCheckBoxComposables {
    val `textCheckBoxPreview`: @Composable () -> Unit
        get() = TextCheckBoxPreviewContent
}

private val TextCheckBoxPreviewContent: @Composable () -> Unit = {
    TextCheckBox("A sample checkbox, checked", true, onCheckedChange = {
    })
}
