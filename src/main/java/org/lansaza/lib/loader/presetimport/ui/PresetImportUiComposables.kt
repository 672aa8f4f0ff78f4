/*
 * Holds composable lambdas for the preset import screen as fixed values: a snackbar host, the text
 * for the import button, the title text and an empty top-bar action slot. Each lambda is built
 * once, when the object is first used, so every caller gets the same instance. Nothing in them
 * holds state, and the snackbar host state comes from the caller.
 */
package org.lansaza.lib.loader.presetimport.ui

import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import importres.R
import org.lansaza.lib.theme.AppTheme
import org.lansaza.lib.theme.widgets.AppSnackbarHost

internal object PresetImportUiComposables {
    /**
     * Padding by the navigation bar insets keeps the snackbars above the system navigation bar.
     * Messages are shown through the host state that the caller passes in.
     */
    val contentLambda: @Composable (SnackbarHostState) -> Unit =
        { snackbarHostState ->
            AppSnackbarHost(
                hostState = snackbarHostState,
                modifier =
                    Modifier
                        .padding(
                            WindowInsets.navigationBars
                                .asPaddingValues(),
                        ),
            )
        }

    /**
     * The RowScope receiver lets this fill a button's content slot, and the text is drawn in the
     * theme's button style.
     */
    val importButtonLambda: @Composable RowScope.() -> Unit =
        {
            Text(
                stringResource(R.string.action_import),
                style = AppTheme.typography.buttonText,
            )
        }

    /**
     * The title uses a different string resource from the button label, drawn in the theme's title
     * style.
     */
    val importActionLambda: @Composable () -> Unit =
        {
            Text(
                stringResource(R.string.loader_action_import),
                style = AppTheme.typography.title,
            )
        }

    val topAppBarLambda: @Composable RowScope.() -> Unit =
        {
            // No actions in the top bar
        }
}
