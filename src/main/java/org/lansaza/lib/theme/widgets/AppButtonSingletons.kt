/*
 * Builds a preview of the theme's buttons: five text slots styled with the theme's button
 * typography, and a showcase lambda that passes them to AppButton with different enabled and color
 * settings, then adds LoginButton, AppToolbarButton and AppIconButton. Every click handler is an
 * empty lambda, so the showcase only displays and never reacts. Because the lambdas are properties
 * of an object, each is created once and the same instance is reused wherever it is passed.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import org.lansaza.lib.theme.AppTheme
import resources.AppResources

internal object AppButtonSingletons {
    /**
     * Typed with a RowScope receiver so it can be passed directly as AppButton's content; the Text
     * inside does not use that receiver.
     */
    val activeEnabled: @Composable RowScope.() -> Unit = {
        Text(
            text = "Active Enabled",
            style = AppTheme.typography.button,
        )
    }

    /**
     * The label only names the state; the button is actually disabled by enabled = false at the
     * call site.
     */
    val activeDisabled: @Composable RowScope.() -> Unit = {
        Text(
            text = "Active Disabled",
            style = AppTheme.typography.button,
        )
    }

    val tintedEnabled: @Composable RowScope.() -> Unit = {
        Text(
            text = "Tinted Enabled",
            style = AppTheme.typography.button,
        )
    }

    val tintedDisabled: @Composable RowScope.() -> Unit = {
        Text(
            text = "Tinted Disabled",
            style = AppTheme.typography.button,
        )
    }

    /**
     * Used by the last AppButton in the showcase, which is disabled and tinted like the one before
     * it, so it shows the same settings with a one-letter label.
     */
    val plainButton: @Composable RowScope.() -> Unit = {
        Text(
            text = "A",
            style = AppTheme.typography.button,
        )
    }

    // Shows every button variant, enabled and disabled, in one column
    val buttonShowcase: @Composable () -> Unit = {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The first four calls go default colors enabled, default disabled, tinted enabled,
            // tinted disabled; omitting colors leaves AppButton's own default.
            AppButton(onClick = {}, content = activeEnabled)
            AppButton(onClick = {}, enabled = false, content = activeDisabled)
            AppButton(onClick = {}, colors = tintedButtonColors(), content = tintedEnabled)
            AppButton(onClick = {}, enabled = false, colors = tintedButtonColors(), content = tintedDisabled)
            AppButton(onClick = {}, enabled = false, colors = tintedButtonColors(), content = plainButton)
            // The Boolean is passed positionally, first true and then false, so both values of
            // that argument appear.
            LoginButton({}, true)
            LoginButton({}, false)
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Colors run default, active, tinted, error across the four icons.
                AppToolbarButton(
                    painter = painterResource(AppResources.DrawableResources.ic_save),
                    contentDescription = "",
                    onClick = {},
                )
                AppToolbarButton(
                    painter = painterResource(AppResources.DrawableResources.ic_action_edit),
                    contentDescription = "",
                    onClick = {},
                    colors = activeButtonColors(),
                )
                AppToolbarButton(
                    painter = painterResource(AppResources.DrawableResources.ic_check),
                    contentDescription = "",
                    onClick = {},
                    colors = tintedButtonColors(),
                )
                AppToolbarButton(
                    painter = painterResource(AppResources.DrawableResources.ic_action_delete),
                    contentDescription = "",
                    onClick = {},
                    colors = errorButtonColors(),
                )
            }
            // Repeats the toolbar row's icons and color order with AppIconButton, so the two rows
            // line up for comparison.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                AppIconButton(
                    painter = painterResource(AppResources.DrawableResources.ic_save),
                    contentDescription = "",
                    onClick = {},
                )
                AppIconButton(
                    painter = painterResource(AppResources.DrawableResources.ic_action_edit),
                    contentDescription = "",
                    onClick = {},
                    colors = activeButtonColors(),
                )
                AppIconButton(
                    painter = painterResource(AppResources.DrawableResources.ic_check),
                    contentDescription = "",
                    onClick = {},
                    colors = tintedButtonColors(),
                )
                AppIconButton(
                    painter = painterResource(AppResources.DrawableResources.ic_action_delete),
                    contentDescription = "",
                    onClick = {},
                    colors = errorButtonColors(),
                )
            }
        }
    }
}
