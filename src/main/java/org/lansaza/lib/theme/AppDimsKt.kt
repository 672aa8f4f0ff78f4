/*
 * Chooses the AppDims for the current screen width and converts between dp and pixels using the
 * composition's density. getDefaultDims and defaultAppDims return the same shared instance for use
 * outside a composition.
 */
package org.lansaza.lib.theme

import androidx.annotation.Dimension
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp

private val defaultDims = AppDims()

private val compactDims = defaultDims.copy()

fun getDefaultDims(): AppDims = defaultDims

@Composable
fun appDims(): AppDims {
    val configuration = LocalConfiguration.current
    // The comparison is strict: a 299 dp wide screen gets compactDims, while a 300 dp one gets
    // defaultDims.
    val compact = configuration.screenWidthDp < compactWidthThreshold
    return if (compact) compactDims else defaultDims
}

@Composable
fun Dp.dpToPx(): Float {
    val density = LocalDensity.current
    return with(density) { this@dpToPx.toPx() }
}

@Composable
fun Int.pxToDp(): Float {
    val density = LocalDensity.current
    return with(density) { this@pxToDp.toDp() }.value
}

// Screens narrower than this use the compact dims
@Dimension(unit = Dimension.DP)
private const val compactWidthThreshold = 300

/** The dims outside any composition. */
fun defaultAppDims(): AppDims = defaultDims
