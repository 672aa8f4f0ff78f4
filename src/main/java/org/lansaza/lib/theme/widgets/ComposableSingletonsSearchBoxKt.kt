package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.layout.B
import androidx.compose.foundation.layout.n
import androidx.compose.material.Icon
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import ic.R
import org.lansaza.lib.theme.AppTheme

internal object ComposableSingletonsSearchBoxKt {
    /**
     * A 24 dp close icon with 12 dp horizontal and 8 dp vertical padding, tinted from the theme.
     * An empty contentDescription gives it no spoken label.
     */
    var lambda_1 = composableLambdaInstance(-985531344, false) { composer: Composer, _: Int ->
        Icon(
            painter = painterResource(id = R.drawable.ic_close),
            contentDescription = "",
            modifier = Modifier
                .n(12.dp, 8.dp, 12.dp, 8.dp)
                .B(24.dp),
            tint = AppTheme.colors(composer, 0).icon
        )
    }

}
