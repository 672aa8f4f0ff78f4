package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.l
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Holds a single dialog sample, padded 20 dp, on the theme background.
 */
internal object ComposableSingletonsDialogKt {
    var lambda_1 = composableLambdaInstance(-985531324, false, { composer: Composer, _: Int ->
        Box(
            modifier = Modifier
                .l()
                .background(MaterialTheme.colors.c())
                .padding(20.dp),
            contentAlignment = Alignment.i()
        ) {
            // The empty callbacks mean confirm and dismiss do nothing. The long message checks
            // that text wraps inside the dialog.
            AppAlertDialog(
                onDismiss = {},
                onConfirm = {},
                title = "Title",
                message = "A very long text that wraps bl abla bla, a ciao, suka suka",
                confirmText = "Confirm!",
                dismissText = "Noooooooooo"
            )
        }
    })

}
