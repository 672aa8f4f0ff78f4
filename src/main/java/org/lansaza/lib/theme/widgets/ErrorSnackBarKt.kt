package org.lansaza.lib.theme.widgets

import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import errors.ErrorMessage
import errors.ErrorMessageHolder
import resources.AppResources
import java.util.Locale

@Composable
fun ErrorSnackBar(
    uiState: ErrorMessageHolder,
    scaffoldState: ScaffoldState,
    onErrorDismissed: (Long) -> Unit,
) {
    if (uiState.errorMessages.isNotEmpty()) {
        val content = LocalContext.current
        // Only the first queued error is shown; the rest wait until it is dismissed and uiState
        // changes.
        val errorMessage: ErrorMessage = remember(uiState) { uiState.errorMessages[0] }
        val message = remember(uiState) { errorMessage.toText(content) }
        val actionLabel = stringResource(AppResources.string.action_close)
        // The effect restarts when the error id or scaffold changes, so each queued error gets
        // its own snackbar even with the same text. Dismissal fires after showSnackbar returns,
        // whether closed by action or timeout.
        LaunchedEffect(errorMessage.id, scaffoldState) {
            scaffoldState.snackbarHostState.showSnackbar(
                message = message,
                actionLabel = actionLabel.uppercase(Locale.ROOT)
            )
            onErrorDismissed(errorMessage.id)
        }
    }
}
