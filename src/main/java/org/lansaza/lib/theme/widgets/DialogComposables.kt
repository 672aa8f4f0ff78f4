/*
 * Holds three composable lambdas that each render one dialog with fixed sample arguments and empty
 * callbacks. Each wraps its dialog in the same box, which fills the width, paints the Material
 * background, pads by 20dp and centres its child. The lambdas share no state, so each can be
 * invoked on its own in any order.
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

/**
 * Sample dialog contents, each shown inside a full width box on the theme background.
 */
object DialogComposables {
    /**
     * Passes a text long enough to wrap and a dismiss label next to the confirm label, with empty
     * lambdas so clicking or dismissing does nothing.
     */
    val titledDialogContent: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colors.background)
                .padding(20.dp),
            contentAlignment = Alignment.Center,
        ) {
            AppAlertDialog(
                onDismissRequest = {},
                title = "Title",
                text = "A very long text that wraps bl abla bla, a ciao, suka suka",
                confirmText = "Confirm!",
                confirmOnClick = {},
                dismissText = "Noooooooooo",
            )
        }
    }

    val mapDialogContent: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colors.background)
                .padding(20.dp),
            contentAlignment = Alignment.Center,
        ) {
            // The entries map labels to Int values; selected is 2, the value paired with "two",
            // and the third label is longer than the others.
            SingleChoiceListDialog(
                title = "Title",
                entries = mapOf("one" to 1, "two" to 2, "three a long one" to 3),
                selected = 2,
                onDismissRequest = {},
                onValueSelected = {},
            )
        }
    }

    val loadingDialogContent: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colors.background)
                .padding(20.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Passes only a title and an empty onDismiss.
            ProgressDialog(
                title = "Loading...",
                onDismiss = {},
            )
        }
    }
}
