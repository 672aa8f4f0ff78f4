/*
 * Two composables that draw only a full-width strip in the theme's bar background color: 56 dp
 * tall for the normal bar and 8 dp for the thin one.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.lansaza.lib.theme.AppTheme

/**
 * The screen's top bar: a full width bar on the bar background.
 */
@Composable
fun Toolbar(modifier: Modifier = Modifier) {
    // The caller's modifier comes first in the chain, so any padding it carries sits outside the
    // fixed size and background.
    Box(modifier = modifier.fillMaxWidth().height(56.dp).background(AppTheme.colors.bottomBarBackground))
}

/**
 * A thin top bar, for a screen that opens as a sheet under another screen's bar.
 */
@Composable
fun MicroToolbar(modifier: Modifier = Modifier) {
    Box(modifier = modifier.fillMaxWidth().height(8.dp).background(AppTheme.colors.bottomBarBackground))
}
