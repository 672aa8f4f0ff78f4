/*
 * Gathers the app's text styles under the names widgets ask for. Three styles are passed in
 * directly, and every other name is a getter over one of those or over the Material typography, so
 * several names share one style and any change to a constructor argument shows in each name read
 * from it. For example, body, body2 and checkBoxLabel all return typography.body2.
 */
package org.lansaza.lib.theme

import androidx.compose.material.Typography
import androidx.compose.runtime.Immutable
import androidx.compose.ui.text.TextStyle

/**
 * The app text styles: the app's own caption, mono caption and headline, and the rest named after
 * the Material [typography] styles they take.
 */
@Immutable
class AppTypography(
    val caption: TextStyle,
    val captionMono: TextStyle,
    val headline: TextStyle,
    val typography: Typography
) {
    val captionMonospace: TextStyle get() = captionMono
    val body: TextStyle get() = typography.body2
    val body1: TextStyle get() = typography.body1
    val body2: TextStyle get() = typography.body2
    val subtitle1: TextStyle get() = typography.subtitle1
    val subtitle2: TextStyle get() = typography.subtitle2
    val label: TextStyle get() = typography.subtitle2
    val overline: TextStyle get() = typography.overline
    /**
     * Returns the headline passed to the constructor, not a Material style.
     */
    val bodyMonospace: TextStyle get() = headline
    /**
     * small takes Material's caption, while xsmall takes the app's own caption from the
     * constructor.
     */
    val small: TextStyle get() = typography.caption
    val xsmall: TextStyle get() = caption
    val button: TextStyle get() = typography.button
    val buttonText: TextStyle get() = typography.button
    val checkBoxLabel: TextStyle get() = typography.body2
    val title: TextStyle get() = typography.subtitle1
    val h6: TextStyle get() = typography.h6
    val dialogTitle: TextStyle get() = typography.h6
    val toolbarTitle: TextStyle get() = typography.h6
}
