/*
 * Draws the storage folder picker screen in Jetpack Compose and turns its button presses into
 * caller callbacks. StoragePickerUI reads the view model's state as Compose state. It passes that
 * state and one event handler to StoragePickerScaffold, which lays out the folder icon, the texts,
 * the buttons, the folder confirmation dialog and any errors. Every user action leaves the screen
 * as a StoragePickerUiEvent, and the handler in StoragePickerUI routes each event type to the
 * matching callback. The movingData flag switches the layout between its picking and moving forms,
 * and the preview functions render the screen under night and day themes.
 */
package org.lansaza.lib.storagepicker.ui

import android.content.res.Configuration.UI_MODE_NIGHT_NO
import android.content.res.Configuration.UI_MODE_NIGHT_YES
import android.net.Uri
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import org.lansaza.lib.R
import org.lansaza.lib.storagepicker.ui.StoragePickerUiEvent.OnConfirmFolder
import org.lansaza.lib.storagepicker.ui.StoragePickerUiEvent.OnSelectFolder
import org.lansaza.lib.storagepicker.ui.StoragePickerUiEvent.OnSkip
import org.lansaza.lib.theme.AppTheme
import org.lansaza.lib.theme.widgets.AppAlertDialog
import org.lansaza.lib.theme.widgets.AppButton
import org.lansaza.lib.theme.widgets.MicroToolbar
import org.lansaza.lib.theme.widgets.tintedButtonColors
import org.lansaza.lib.theme.shapes.Ball

/**
 * Row of four dots that fade in one after another while data moves. Each ball's alpha runs from 0
 * to 1 over 1000ms after a delay of its index times 100ms, so the first ball waits 100ms and the
 * fourth waits 400ms. RepeatMode.Restart snaps the alpha back to 0 at the end of each run instead
 * of fading it out.
 */
@Composable
internal fun BallPulseSyncIndicator(modifier: Modifier = Modifier) {
    // One shared transition, each ball starts 100ms after the previous one
    val infiniteTransition = rememberInfiniteTransition()
    val rounds = (1..4).map {
        infiniteTransition.animateFloat(
            initialValue = 0f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(
                animation = tween(
                    durationMillis = 1000,
                    delayMillis = (it * 100),
                ),
                repeatMode = RepeatMode.Restart
            )
        )
    }
    Row(
        modifier = modifier
    ) {
        // Reading state.value during composition makes the Row recompose on every animation frame
        // as the alphas change.
        rounds.forEach { state ->
            Ball(
                modifier = Modifier
                    .padding(horizontal = 4.dp)
                    .alpha(state.value),
                size = 6.dp,
                color = AppTheme.colors.primary
            )
        }
    }
}

/**
 * This preview and the next one render the same content twice: once in night mode, and once in day
 * mode with a background drawn behind it.
 */
@Preview(
    "Storage Picker",
    uiMode = UI_MODE_NIGHT_YES
)
@Preview(
    "Storage Picker L",
    uiMode = UI_MODE_NIGHT_NO,
    showBackground = true
)
@Composable
internal fun PreviewStoragePickerUI() {
    AppTheme(content = StoragePickerUiLambdas.progressPreview)
}

/**
 * Night and day previews of the dialog content, following the same pattern as the previews above.
 */
@Preview(
    "Storage Dialog",
    uiMode = UI_MODE_NIGHT_YES
)
@Preview(
    "Storage Dialog L",
    uiMode = UI_MODE_NIGHT_NO,
    showBackground = true
)
@Composable
internal fun PreviewStoragePickerUIDialog() {
    AppTheme(content = StoragePickerUiLambdas.filePreview)
}


/**
 * Night and day previews of the migration content.
 */
@Preview(
    "Storage Migration",
    uiMode = UI_MODE_NIGHT_YES
)
@Preview(
    "Storage Migration L",
    uiMode = UI_MODE_NIGHT_NO,
    showBackground = true
)
@Composable
internal fun PreviewStoragePickerUIMigration() {
    AppTheme(content = StoragePickerUiLambdas.movingProgressPreview)
}

/**
 * Stateless layout of the picker screen. It only reads uiState and reports user actions through
 * uiEventHandler, so the caller owns all state changes. This also lets the previews drive it
 * without a view model.
 */
@Composable
internal fun StoragePickerScaffold(
    uiState: StoragePickerUiState,
    uiEventHandler: (StoragePickerUiEvent) -> Unit
) {
    Column {
        MicroToolbar()
        // weight(1f) gives the Box all of the Column height left below the toolbar, and
        // contentAlignment centres the picker content within that space.
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth()
                .padding(
                    horizontal = AppTheme.dims.activityHorizontalPadding
                )
                .weight(1f),
            contentAlignment = Alignment.Center
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The folder dialog is shown only while no data is moving. A showFolderDialog still
                // in the state shows the dialog again once movingData turns false.
                if (!uiState.movingData) {
                    // The non-null uri in showFolderDialog is handed to the dialog, and both of
                    // its buttons send it back inside OnConfirmFolder.
                    uiState.showFolderDialog?.also { uri ->
                        StoragePickerUIDialog(
                            uri = uri,
                            uiEventHandler = uiEventHandler
                        )
                    }
                }
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Indicators appear on both sides of the icon only while data moves, so the
                    // icon sits between two pulsing rows.
                    if (uiState.movingData) {
                        BallPulseSyncIndicator(
                            modifier = Modifier.padding(horizontal = AppTheme.dims.rowSpacing)
                        )
                    }
                    Icon(
                        painter = painterResource(R.drawable.ic_folder_outline),
                        contentDescription = null,
                        modifier = Modifier
                            .width(64.dp)
                            .height(64.dp),
                        tint = AppTheme.colors.primary
                    )
                    if (uiState.movingData) {
                        BallPulseSyncIndicator(
                            modifier = Modifier.padding(horizontal = AppTheme.dims.rowSpacing)
                        )
                    }
                }
                // Headline and description swap on the same movingData flag as the indicators,
                // so the text always matches the visible state.
                Text(
                    modifier = Modifier.padding(top = 12.dp),
                    text = stringResource(
                        if (uiState.movingData)
                            R.string.storage_picker_moving
                        else
                            R.string.action_pick_folder
                    ),
                    style = AppTheme.typography.headline
                )
                Text(
                    modifier = Modifier.padding(top = 12.dp),
                    text = stringResource(
                        if (uiState.movingData)
                            R.string.storage_picker_moving_desc
                        else
                            R.string.storage_picker_desc
                    ),
                    color = AppTheme.colors.textSecondary,
                    textAlign = TextAlign.Center,
                    style = AppTheme.typography.body
                )
                if (uiState.movingData) {
                    // Determinate bar driven by uiState.movingProgress, which the indicator treats as a
                    // fraction from 0 to 1. It replaces both buttons, so the user cannot pick a
                    // folder or skip while data moves.
                    LinearProgressIndicator(
                        modifier = Modifier
                            .padding(top = 32.dp),
                        color = AppTheme.colors.primary,
                        progress = uiState.movingProgress
                    )
                } else {
                    // Each press sends a new OnSelectFolder event, which StoragePickerUI turns
                    // into a call to onSelectFolder.
                    AppButton(
                        modifier = Modifier
                            .padding(top = 32.dp)
                            .width(AppTheme.dims.buttonLargeWidth),
                        onClick = { uiEventHandler(OnSelectFolder()) },
                        colors = tintedButtonColors(),
                        content = StoragePickerUiLambdas.pickFolderButton
                    )
                    // Each press sends a new OnSkip event, which StoragePickerUI turns into a call
                    // to onSkip.
                    AppButton(
                        modifier = Modifier
                            .padding(top = 14.dp)
                            .width(AppTheme.dims.buttonLargeWidth),
                        onClick = { uiEventHandler(OnSkip()) },
                        content = StoragePickerUiLambdas.maybeLaterButton
                    )
                }
                // An empty error list draws nothing at all, not even an empty Surface. The errors
                // appear below whichever form is showing, in both the picking and the moving
                // states.
                uiState.errorMessages
                    .takeIf { it.isNotEmpty() }
                    ?.also { errors ->
                        StoragePickerUIErrors(
                            modifier = Modifier.padding(all = AppTheme.dims.rowSpacing),
                            errors = errors
                        )
                    }
            }
        }
    }
}

/**
 * Stateful entry point that connects the view model to the scaffold. New uiState values cause
 * recomposition, and StoragePickerUiEvent values are translated into the three callbacks supplied
 * by the caller.
 */
@Composable
internal fun StoragePickerUI(
    viewModel: StoragePickerViewModel,
    onSelectFolder: () -> Unit,
    onConfirmFolder: (Uri, Boolean) -> Unit,
    onSkip: () -> Unit,
) {
    // collectAsState subscribes for as long as this composable stays in composition and recomposes
    // with each emitted state.
    val uiState by viewModel.uiState.collectAsState()
    // remember is keyed on all three callbacks, so the handler lambda is rebuilt only when one of
    // them changes. OnConfirmFolder passes along both its uri and its appendFolderSuffix flag
    // unchanged.
    val eventHandler: (StoragePickerUiEvent) -> Unit = remember(onSkip, onSelectFolder, onConfirmFolder) {
        { event: StoragePickerUiEvent ->
            when (event) {
                is OnSkip -> onSkip()
                is OnSelectFolder -> onSelectFolder()
                is OnConfirmFolder -> onConfirmFolder(event.uri, event.appendFolderSuffix)
            }
        }
    }
    StoragePickerScaffold(
        uiState = uiState,
        uiEventHandler = eventHandler
    )
}

/**
 * Asks whether to create a new folder inside the chosen location or to use that location as it is.
 * The confirm button sends appendFolderSuffix true, and the dismiss button sends false. A no-op is
 * passed for dismiss requests, so the two buttons are the only paths that send an event from the
 * dialog.
 */
@Composable
internal fun StoragePickerUIDialog(
    modifier: Modifier = Modifier,
    uri: Uri,
    uiEventHandler: (StoragePickerUiEvent) -> Unit
) {
    AppAlertDialog(
        modifier = modifier,
        onDismissRequest = {},
        title = stringResource(id = R.string.storage_picker_create_folder),
        text = stringResource(id = R.string.storage_picker_create_folder_desc),
        confirmText = stringResource(id = R.string.action_create_folder),
        confirmOnClick = { uiEventHandler(OnConfirmFolder(uri, true)) },
        dismissText = stringResource(id = R.string.action_use_it),
        dismissOnClick = { uiEventHandler(OnConfirmFolder(uri, false)) }
    )
}

/**
 * Lists error messages one per line in the theme's error colour.
 */
@Composable
internal fun StoragePickerUIErrors(
    modifier: Modifier = Modifier,
    errors: List<Throwable>,
) {
    Surface(
        modifier = modifier
    ) {
        Column(verticalArrangement = Arrangement.Top) {
            // localizedMessage is preferred and message is the fallback. A throwable that has
            // neither is dropped, so a list of only such errors draws an empty Surface.
            errors.mapNotNull { it.localizedMessage ?: it.message }.forEach { error ->
                Text(
                    text = error,
                    color = AppTheme.colors.error
                )
            }
        }
    }
}
