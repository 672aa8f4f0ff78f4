/*
 * Builds three themed dialog composables on Material's AlertDialog and Dialog, plus previews
 * wrapped in KustomTheme. AppAlertDialog and SingleChoiceListDialog share one button layout: a
 * full-width row padded 24 dp at the sides and bottom, with its buttons pushed to the end.
 * ProgressDialog draws its own surface inside a bare Dialog and shows a spinner beside a caption.
 * None of them holds state, so showing, hiding and results are left to the caller through the
 * dismiss and selection callbacks.
 */
package org.lansaza.lib.theme.widgets

import android.content.res.Configuration.UI_MODE_NIGHT_NO
import android.content.res.Configuration.UI_MODE_NIGHT_YES
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.AlertDialog
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.Dialog
import org.lansaza.lib.theme.AppTheme
import org.lansaza.lib.theme.KustomTheme
import resources.R

/**
 * The body slot is chosen in order: a non-null content lambda wins over text, text is used only
 * when content is null, and if both are null the dialog gets no body. The default contentColor is
 * derived from containerColor, so passing only containerColor still gives a matching content
 * color.
 */
@Composable
fun AppAlertDialog(
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    title: String,
    text: String?,
    content: (@Composable () -> Unit)? = null,
    confirmText: String,
    confirmOnClick: () -> Unit,
    dismissText: String? = null,
    dismissOnClick: (() -> Unit)? = null,
    shape: Shape = AppTheme.shapes.dialog,
    containerColor: Color = MaterialTheme.colors.surface,
    contentColor: Color = contentColorFor(containerColor),
    properties: DialogProperties = DialogProperties(),
) {
    AlertDialog(
        onDismissRequest = onDismissRequest,
        buttons = {
            Box(modifier = Modifier.fillMaxWidth().padding(start = 24.dp, end = 24.dp, bottom = 24.dp)) {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    // The dismiss button and its spacer appear only when dismissText is set; if
                    // dismissOnClick is null, tapping that button does nothing because the call is
                    // guarded.
                    if (dismissText != null) {
                        AppButton(onClick = { dismissOnClick?.invoke() }) {
                            Text(
                                text = dismissText,
                                style = AppTheme.typography.button
                            )
                        }
                        Spacer(Modifier.width(AppTheme.dims.spacing))
                    }
                    // The confirm button is always emitted last, so it sits at the far end of the
                    // End-aligned row.
                    AppButton(
                        colors = transparentButtonColors(),
                        onClick = confirmOnClick,
                    ) {
                        Text(
                            text = confirmText,
                            style = AppTheme.typography.button
                        )
                    }
                }
            }
        },
        modifier = modifier,
        title = {
            Text(
                text = title,
                style = AppTheme.typography.dialogTitle
            )
        },
        text = content ?: (text?.let {{
            // This body lambda is built only when text is non-null; it uses the theme's onSurface
            // color instead of the passed contentColor.
            Text(
                text = text,
                color = AppTheme.colors.onSurface,
                style = AppTheme.typography.h6
            )
        }}),
        shape = shape,
        backgroundColor = containerColor,
        contentColor = contentColor,
        properties = properties
    )
}


/**
 * With the default flags neither back press nor an outside tap dismisses the dialog, so onDismiss
 * runs only if the caller enables one of them.
 */
@Composable
fun ProgressDialog(
    modifier: Modifier = Modifier,
    title: String = stringResource(R.string.action_loading),
    dismissOnBackPress: Boolean = false,
    dismissOnClickOutside: Boolean = false,
    shape: Shape = AppTheme.shapes.dialog,
    containerColor: Color = AppTheme.colors.surface,
    onDismiss: () -> Unit,
) {
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = dismissOnBackPress,
            dismissOnClickOutside = dismissOnClickOutside,
        )
    ) {
        // The bare Dialog draws no container of its own, so this background with the shape paints
        // the dialog surface; the caller's modifier comes first, so any size it sets bounds that
        // surface.
        Box(
            modifier = modifier.background(containerColor, shape),
            contentAlignment = Alignment.Center
        ) {
            Row(
                modifier = Modifier
                    .padding(AppTheme.dims.padding)
                    .wrapContentSize(),
                horizontalArrangement = Arrangement.spacedBy(AppTheme.dims.spacing),
                verticalAlignment = Alignment.CenterVertically
            ) {
                CircularProgressIndicator(
                    color = AppTheme.colors.primary,
                    strokeWidth = 2.dp
                )
                Text(
                    text = title,
                )
            }
        }
    }
}

@Preview("Progress Dialog", uiMode = UI_MODE_NIGHT_YES)
@Preview("Progress Dialog L", uiMode = UI_MODE_NIGHT_NO, showBackground = true)
@Composable
fun PreviewProgressDialog() {
    KustomTheme {
        // The no-op onDismiss is never reached here, because both dismiss flags keep their false
        // defaults.
        ProgressDialog(onDismiss = {})
    }
}


/**
 * Entries map a display label to its value, and rows follow the map's iteration order. A row is
 * marked when its value equals selected, so a null selected marks nothing unless some value is
 * null, and duplicate values mark every matching row.
 */
@Composable
fun <T> SingleChoiceListDialog(
    title: String,
    entries: Map<String, T>,
    modifier: Modifier = Modifier,
    selected: T? = null,
    cancelText: String = stringResource(android.R.string.cancel),
    onDismissRequest: () -> Unit,
    onValueSelected: (T) -> Unit,
) {
    AlertDialog(
        onDismissRequest = { onDismissRequest() },
        buttons = {
            Box(modifier = Modifier.fillMaxWidth().padding(start = 24.dp, end = 24.dp, bottom = 24.dp)) {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    AppButton(onClick = { onDismissRequest() }) {
                        Text(
                            text = cancelText,
                            style = AppTheme.typography.button
                        )
                    }
                }
            }
        },
        modifier = modifier,
        text = {
            Column {
                // The title is drawn inside the body column rather than in a title slot, so it
                // sits directly above the list.
                Text(
                    text = title,
                    style = AppTheme.typography.dialogTitle
                )
                LazyColumn(
                    modifier = Modifier.padding(top = AppTheme.dims.padding),
                    verticalArrangement = Arrangement.spacedBy(AppTheme.dims.spacing)
                ) {
                    // The entry set is copied to a list on each recomposition because items takes
                    // a List.
                    items(entries.entries.toList()) { entry ->
                        RadioListItem(
                            text = entry.key,
                            selected = entry.value == selected
                        ) {
                            // The value is reported before onDismissRequest runs, so the caller's
                            // handler sees the choice before it closes the dialog.
                            onValueSelected(entry.value)
                            onDismissRequest()
                        }
                    }
                }
            }
        }
    )
}

@Preview("Single Choice Dialog", uiMode = UI_MODE_NIGHT_YES)
@Preview("Single Choice L", uiMode = UI_MODE_NIGHT_NO, showBackground = true)
@Composable
fun PreviewSingleChoiceDialog() {
    KustomTheme {
        // Selected is 1, so the "One" row is marked.
        SingleChoiceListDialog(
            title = "Choose",
            entries = mapOf("One" to 1, "Two" to 2),
            selected = 1,
            onDismissRequest = {},
            onValueSelected = {}
        )
    }
}

@Preview("Alert Dialog", uiMode = UI_MODE_NIGHT_YES)
@Preview("Alert Dialog L", uiMode = UI_MODE_NIGHT_NO, showBackground = true)
@Composable
fun PreviewStoragePickerUIDialog() {
    KustomTheme {
        // Without dismissText only the confirm button is shown.
        AppAlertDialog(
            onDismissRequest = {},
            title = "Title",
            text = "Text",
            confirmText = "Ok",
            confirmOnClick = {}
        )
    }
}
