/*
 * Exposes two composable lambdas. One renders AppSnackbar for whatever SnackbarData the caller
 * passes in, and the other renders it over the theme surface colour with fixed test data.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material.SnackbarData
import androidx.compose.material.SnackbarDuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import org.lansaza.lib.theme.AppTheme

internal object SnackbarComposables {
    val `snackbarPreview`: @Composable (SnackbarData) -> Unit
        get() = SnackbarContent

    val `snackbarTest`: @Composable () -> Unit
        get() = SnackbarPreviewContent
}

private val SnackbarContent: @Composable (SnackbarData) -> Unit = {
    AppSnackbar(it)
}

private val SnackbarPreviewContent: @Composable () -> Unit = {
    Box(modifier = Modifier.background(AppTheme.colors.surface)) {
        AppSnackbar(SnackbarTestData())
    }
}

// Fixed snackbar content used by the preview
private class SnackbarTestData : SnackbarData {
    override val actionLabel: String = "ACTION"
    override val duration: SnackbarDuration = SnackbarDuration.Indefinite
    override val message: String = "This is a test snack bar message"

    /**
     * Both callbacks are empty, so pressing the action or dismissing the test snackbar updates no
     * state.
     */
    public override fun performAction(): Unit {
    }

    public override fun dismiss(): Unit {
    }
}
