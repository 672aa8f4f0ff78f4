/*
 * Provides a composable that shows AppAlertDialog inside a full-width Box. The Box is filled with
 * the MaterialTheme background colour, padded 20 dp and centres its content. The dialog gets fixed
 * sample title, body, confirm and dismiss strings.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsDialogKt {
    /**
     * Declared as var, so the held composable can be swapped out after the object is initialised.
     */
    var lambda_1: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colors.background)
                .padding(20.dp),
            contentAlignment = Alignment.Center
        ) {
            // Both callbacks are empty, so confirming or dismissing has no effect.
            AppAlertDialog(
                onDismissRequest = {},
                confirmOnClick = {},
                title = "Title",
                text = "A very long text that wraps bl abla bla, a ciao, suka suka",
                confirmText = "Confirm!",
                dismissText = "Noooooooooo"
            )
        }
    }

}
