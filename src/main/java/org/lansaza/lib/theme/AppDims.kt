/*
 * Bundles text sizes and spacing dimensions for the UI into one immutable value type in which
 * every field has a default. An instance built with no arguments gives the standard set, and copy
 * can override single entries. The Immutable marker tells Compose that an instance never changes
 * after it is built.
 */
package org.lansaza.lib.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Several names share a value, such as small, smallSpacing and spaceXs at 4.dp, or padding and
 * screenPadding at 16.dp. Each is still its own parameter, so overriding one through copy leaves
 * the others at their defaults.
 */
@Immutable
data class AppDims(
    val textSizeExtraSmall: TextUnit = 10.sp,
    val textSizeSmall: TextUnit = 12.sp,
    val textSizeMedium: TextUnit = 14.sp,
    val textSizeRegular: TextUnit = 16.sp,
    val textSizeH1: TextUnit = 96.sp,
    val textSizeH2: TextUnit = 60.sp,
    val textSizeH3: TextUnit = 46.sp,
    val textSizeH4: TextUnit = 30.sp,
    val textSizeH5: TextUnit = 20.sp,
    val textSizeH6: TextUnit = 18.sp,
    val activityHorizontalPadding: Dp = 20.dp,
    val contentPadding: Dp = 16.dp,
    val listItemMinHeight: Dp = 52.dp,
    val listItemIconSize: Dp = 24.dp,
    val itemPadding: Dp = 8.dp,
    val boxContentPadding: Dp = 8.dp,
    val buttonRadiusRegular: Dp = 8.dp,
    val buttonRadiusBig: Dp = 16.dp,
    val buttonLargeWidth: Dp = 240.dp,
    val smallShapeRadius: Dp = 8.dp,
    val mediumShapeRadius: Dp = 8.dp,
    val largeShapeRadius: Dp = 16.dp,
    val appToolbarButtonHorizontalPadding: Dp = 12.dp,
    val appButtonVerticalPadding: Dp = 4.dp,
    val appButtonHorizontalPadding: Dp = 4.dp,
    val textOptionMinWidth: Dp = 96.dp,
    val rowSpacing: Dp = 8.dp,
    val space2xs: Dp = 2.dp,
    val spaceXs: Dp = 4.dp,
    val small: Dp = 4.dp,
    val smallSpacing: Dp = 4.dp,
    val medium: Dp = 8.dp,
    val spacing: Dp = 8.dp,
    val large: Dp = 16.dp,
    val padding: Dp = 16.dp,
    val paddingHorizontal: Dp = 12.dp,
    val paddingVertical: Dp = 8.dp,
    val horizontalPadding: Dp = 16.dp,
    val screenPadding: Dp = 16.dp,
    val screenHorizontalPadding: Dp = 16.dp,
    val listItemPadding: Dp = 16.dp,
    val listItemHorizontalPadding: Dp = 16.dp,
    val listItemVerticalPadding: Dp = 8.dp,
    val buttonWidth: Dp = 120.dp,
) {
    // Getter that reads textSizeExtraSmall on each access, so it follows whatever value an
    // instance was built or copied with. It is declared in the class body, so it takes no part in
    // equals, hashCode, toString or copy.
    val textSizeExtraSmallValue: TextUnit get() = textSizeExtraSmall
    // Same alias pattern for textSizeH6, which is 18.sp unless overridden.
    val textSizeH6Value: TextUnit get() = textSizeH6
}
