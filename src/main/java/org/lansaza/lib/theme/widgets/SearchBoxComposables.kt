/*
 * Exposes one composable lambda that draws the close drawable as a 24dp icon tinted with the app
 * theme's onSurface colour, for use inside a search box.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import org.lansaza.lib.theme.AppTheme
import resources.R

/**
 * Close icon shown inside the search box.
 */
object SearchBoxComposables {
    /**
     * Padding comes before size in the chain, so the 24dp square sits inside 12dp horizontal and
     * 8dp vertical padding, a 48 by 40dp footprint in total.
     */
    val searchBoxCloseIconContent: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_close),
            contentDescription = "",
            tint = AppTheme.colors.onSurface,
            modifier = Modifier
                .padding(start = 12.dp, end = 12.dp, top = 8.dp, bottom = 8.dp)
                .size(24.dp),
        )
    }
}
