/*
 * Holds a composable that draws the ic_close drawable as a 24 dp icon tinted with the theme's icon
 * colour. Padding comes before size, so the icon takes 12 + 24 + 12 = 48 dp of width and 8 + 24 +
 * 8 = 40 dp of height.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import ic.R
import org.lansaza.lib.theme.AppTheme

internal object ComposableSingletonsSearchBoxKt {
    var lambda_1: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.ic_close),
            contentDescription = "",
            modifier = Modifier
                .padding(12.dp, 8.dp, 12.dp, 8.dp)
                .size(24.dp),
            tint = AppTheme.colors.icon
        )
    }

}
