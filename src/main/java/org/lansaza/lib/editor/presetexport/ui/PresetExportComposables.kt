/*
 * Stored composable lambdas for a preset export screen. They supply a snackbar host padded clear
 * of the navigation bars, the export button label, the settings title text and an empty toolbar
 * slot.
 */
package org.lansaza.lib.editor.presetexport.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import org.lansaza.lib.theme.AppTheme
import org.lansaza.lib.theme.widgets.AppSnackbarHost
import resources.R

/**
 * Each member is a stored lambda rather than a function, so it can be passed as is to a slot
 * parameter of matching type.
 */
object PresetExportComposables {

    /**
     * Snackbar host
     */
    val previewContent: @Composable (SnackbarHostState) -> Unit = {
        AppSnackbarHost(
            hostState = it,
            modifier = Modifier.padding(WindowInsets.navigationBars.asPaddingValues())
        )
    }

    /**
     * Export Button
     */
    val exportButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.action_export),
            style = AppTheme.typography.button
        )
    }

    /**
     * Settings
     */
    val settingsTitleContent: @Composable () -> Unit = {
        Text(
            text = stringResource(id = R.string.settings_preset_export),
            style = AppTheme.typography.toolbarTitle
        )
    }

    /**
     * Toolbar
     */
    val topAppBarContent: @Composable RowScope.() -> Unit = {}
}
