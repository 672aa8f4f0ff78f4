package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.AlertDialog
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import org.lansaza.lib.theme.AppTheme

/**
 * Shows a themed alert dialog with a title, an optional body and one or two buttons. Parameter
 * defaults are evaluated in order, so contentColor follows whichever backgroundColor is passed.
 * For example, a custom background given without a contentColor gets contentColorFor of that
 * custom colour. The caller's modifier goes to the dialog itself, not to the button area.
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
    shape: Shape = AppTheme.shapes.medium,
    backgroundColor: Color = MaterialTheme.colors.surface,
    contentColor: Color = contentColorFor(backgroundColor),
    properties: DialogProperties = DialogProperties()

) {
    // The button area is padded 24dp on the sides and bottom but 0dp on top, so the space above
    // the buttons comes from the title and body slots.
    AlertDialog(
        onDismissRequest = onDismissRequest,
        buttons = {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = 24.dp,
                        top = 0.dp,
                        end = 24.dp,
                        bottom = 24.dp
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // Arrangement.End pushes the buttons to the right edge, so with two buttons the
                // order is dismiss first, then confirm.
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The dismiss button and its spacer appear only when dismissText is given.
                    // dismissOnClick is checked separately, so a label with a null handler gives a
                    // button whose click does nothing.
                    if (dismissText != null) {
                        AppButton(
                            onClick = { dismissOnClick?.invoke() },
                            content = {
                                Text(
                                    text = dismissText,
                                    style = AppTheme.typography.button,
                                )
                            }
                        )
                        Spacer(modifier = Modifier.width(AppTheme.dims.medium))
                    }

                    // The confirm button is always shown and uses darkButtonColors, while the
                    // dismiss button keeps AppButton's default colours.
                    AppButton(
                        onClick = confirmOnClick,
                        colors = darkButtonColors(),
                        content = {
                            Text(
                                text = confirmText,
                                style = AppTheme.typography.button
                            )
                        }
                    )
                }
            }
        },
        modifier = modifier,
        title = {
            Text(
                text = title,
                style = AppTheme.typography.h6
            )
        },
        text = when {
            // The body slot prefers custom content over text: if both are given, text is ignored,
            // and if neither is, null is passed and the dialog has no body.
            content != null -> content
            text != null -> {
                // Wrapping the string in a composable lambda lets plain text fill the same slot
                // type as custom content.
                @Composable {
                    Text(
                        text = text,
                        style = AppTheme.typography.body1,
                        color = AppTheme.colors.text,
                    )
                }
            }
            else -> null
        },
        shape = shape,
        backgroundColor = backgroundColor,
        contentColor = contentColor,
        properties = properties,
    )
}

/**
 * Sample dialog with both buttons, rendered inside AppTheme so the dialog's theme lookups apply.
 */
@Composable
fun PreviewStoragePickerUIDialog() {
    AppTheme {
        AppAlertDialog(
            onDismissRequest = { },
            title = "Delete Preset?",
            text = "Are you sure you want to delete preset \"Untitled 3\"?",
            confirmText = "Delete",
            confirmOnClick = {},
            dismissText = "Cancel",
            dismissOnClick = {}
        )
    }
}
