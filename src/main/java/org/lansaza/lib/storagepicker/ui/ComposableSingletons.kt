/*
 * Holds fixed composable lambdas for the storage picker UI: two button labels that show string
 * resources in the theme's text style, and three hosts that render the scaffold or dialog with set
 * state and an event handler that ignores every event. As vals of an object, each lambda is
 * created once and reused.
 */
package org.lansaza.lib.storagepicker.ui

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.lansaza.lib.theme.AppTheme
import resources.R

object ComposableSingletons {

    /**
     * Only this label gets 32dp horizontal padding; the maybe-later label uses none.
     */
    val pickFolderButtonLambda: @Composable RowScope.() -> Unit = {
        val modifier = Modifier
            .padding(horizontal = 32.dp)
        val text = R.string.action_pick_folder
        Text(
            stringResource(text),
            modifier,
            style = AppTheme.colors.text()
        )
    }

    val maybeLaterButtonLambda: @Composable RowScope.() -> Unit = {
        val text = R.string.action_maybe_later
        Text(
            stringResource(text),
            style = AppTheme.colors.text()
        )
    }

    /**
     * These positional arguments bind by the constructor's parameter order, unlike the named ones
     * below.
     */
    val defaultPickerLambda: @Composable () -> Unit = {
        StoragePickerScaffold(
            uiState = StoragePickerUiState(false, true),
            uiEventHandler = {}
        )
    }

    /**
     * Parameters not named here keep their defaults.
     */
    val fractionPickerLambda: @Composable () -> Unit = {
        StoragePickerScaffold(
            uiState = StoragePickerUiState(
                isRunningOnTv = true,
                screenHeightFraction = .3f
            ),
            uiEventHandler = {}
        )
    }

    /**
     * Fills the space, paints the theme background, insets 20dp, then centers the dialog.
     */
    val previewLambda: @Composable () -> Unit = {
        val modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colors.background)
            .padding(20.dp)
        val alignment = Alignment.Center
        Box(modifier, alignment) {
            // Shows a fixed file URI parsed once per composition.
            StoragePickerUIDialog(
                uri = Uri.parse("file:///foo"),
                uiEventHandler = {}
            )
        }
    }

}
