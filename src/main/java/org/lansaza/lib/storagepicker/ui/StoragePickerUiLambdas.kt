/*
 * Holds reusable Compose content as object-level lambdas: button labels meant for RowScope slots,
 * and sample renderings of the picker scaffold and folder dialog with fixed inputs.
 */
package org.lansaza.lib.storagepicker.ui

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.lansaza.lib.theme.AppTheme
import re.R

object StoragePickerUiLambdas {
    /**
     * The RowScope receiver fits row-based content slots; the 32dp horizontal padding widens only
     * this label.
     */
    val pickFolderButton: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(id = R.string.action_pick_folder),
            modifier = Modifier
                .padding(horizontal = 32.dp),
            style = AppTheme.typography.button,
        )
    }

    val maybeLaterButton: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(id = R.string.action_maybe_later),
            style = AppTheme.typography.button,
        )
    }

    /**
     * Positional false sets movingData, leaving movingProgress at its 0f default.
     */
    val progressPreview: @Composable () -> Unit = {
        StoragePickerScaffold(StoragePickerUiState(false), {})
    }
    /**
     * Sets movingData true with a movingProgress of 0.3f, so the scaffold is shown mid-move.
     */
    val movingProgressPreview: @Composable () -> Unit = {
        StoragePickerScaffold(StoragePickerUiState(true, 0.3f), {})
    }
    /**
     * Full width, theme background and 20dp padding let the dialog render centered on its own.
     */
    val filePreview: @Composable () -> Unit = {
        Box(
            Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colors.background)
                .padding(20.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Uri.parse only builds a URI value, so no real file is needed.
            StoragePickerUIDialog(uri = Uri.parse("file:///foo")) {}
        }
    }
}
