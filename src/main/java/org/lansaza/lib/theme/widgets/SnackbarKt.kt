/*
 * Wraps Material's Snackbar and SnackbarHost so that snackbars take their colours from AppTheme
 * rather than from Material defaults. AppSnackbarHost draws each message held by a
 * SnackbarHostState through AppSnackbar, unless the caller passes its own snackbar lambda. Callers
 * post messages on the host state, and the host shows them. The preview composes the host inside
 * AppTheme in dark and light modes.
 */
package org.lansaza.lib.theme.widgets

import android.content.res.Configuration
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Snackbar
import androidx.compose.material.SnackbarData
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.lansaza.lib.theme.AppTheme

/**
 * Every argument passes unchanged to Material's Snackbar. Only the defaults differ: the three
 * colours are read from AppTheme.colors when the composable runs.
 */
@Composable
public fun AppSnackbar(
    snackbarData: SnackbarData,
    modifier: Modifier = Modifier,
    actionOnNewLine: Boolean = false,
    shape: Shape = MaterialTheme.shapes.small,
    backgroundColor: Color = AppTheme.colors.snackbarBackground,
    contentColor: Color = AppTheme.colors.snackbarContent,
    actionColor: Color = AppTheme.colors.snackbarAction,
    elevation: Dp = 6.dp
) {
    Snackbar(
        snackbarData = snackbarData,
        modifier = modifier,
        actionOnNewLine = actionOnNewLine,
        shape = shape,
        backgroundColor = backgroundColor,
        contentColor = contentColor,
        actionColor = actionColor,
        elevation = elevation
    )
}

@Composable
public fun AppSnackbarHost(
    hostState: SnackbarHostState,
    modifier: Modifier = Modifier,
    snackbar: @Composable (SnackbarData) -> Unit = { AppSnackbar(it) }
) {
    SnackbarHost(
        hostState,
        modifier,
        snackbar
    )
}

@Preview(name = "Snackbar Dark", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Preview(name = "Snackbar Light", uiMode = Configuration.UI_MODE_NIGHT_NO)
@Composable
public fun PreviewSnackBar() {
    AppTheme {
        // The host state is remembered so it survives recomposition. Nothing posts a message to
        // it, so the preview shows an empty host.
        AppSnackbarHost(hostState = remember { SnackbarHostState() })
    }
}
