/*
 * Holds reusable composable content for a button showcase. Four row-scoped lambdas each render one
 * label in the theme's body1 style. lambda_5 stacks four AppButton calls in a full-width,
 * horizontally centred column spaced 16 dp apart, and passes those lambdas as content. The buttons
 * pair enabled and disabled states with the default and tintedButtonColors() colours, and every
 * click handler is empty.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.lansaza.lib.theme.AppTheme

internal object ComposableSingletonsButtonKt {
    /**
     * These are RowScope receivers because each one is passed as AppButton content.
     */
    val lambda_1: @Composable RowScope.() -> Unit = {
        Text(text = "Active Enabled", style = AppTheme.typography.body1)
    }

    val lambda_2: @Composable RowScope.() -> Unit = {
        Text(text = "Active Disabled", style = AppTheme.typography.body1)
    }

    val lambda_3: @Composable RowScope.() -> Unit = {
        Text(text = "Tinted Enabled", style = AppTheme.typography.body1)
    }

    val lambda_4: @Composable RowScope.() -> Unit = {
        Text(text = "Tinted Disabled", style = AppTheme.typography.body1)
    }

    /**
     * Column order follows the labels: the default-colour pair comes first, then the tinted pair,
     * and each pair shows enabled before disabled.
     */
    val lambda_5: @Composable () -> Unit = {
        Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            AppButton(onClick = {}, content = lambda_1)
            AppButton(onClick = {}, enabled = false, content = lambda_2)
            AppButton(onClick = {}, colors = tintedButtonColors(), content = lambda_3)
            AppButton(onClick = {}, enabled = false, colors = tintedButtonColors(), content = lambda_4)
        }
    }

}
