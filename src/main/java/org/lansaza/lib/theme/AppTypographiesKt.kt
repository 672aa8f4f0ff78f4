/*
 * Builds the app's text styles: a shared, reassignable set of font families, and a function that
 * derives every Material typography slot plus three extra styles from one base style. That base
 * style is sized by AppDims and coloured by AppColors. The composable accessor and the plain
 * default accessor both return the same top-level families, so reassigning it changes what either
 * returns on later calls. defaultTypography joins the non-composable defaults for use outside a
 * composition.
 */
package org.lansaza.lib.theme

import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import resources.R

/**
 * Being a var, a new value only reaches typographies built after the change, because
 * createTypography places the family objects into TextStyles when it runs.
 */
var fontFamilies = AppFontFamilies(
    textFamily = FontFamily(
        Font(R.font.titillium_web_400_regular, FontWeight.Normal),
        Font(R.font.titillium_web_700_bold, FontWeight.Bold)
    ),
    headerFamily = FontFamily(
        Font(R.font.ibm_plex_sans_400_regular, FontWeight.Normal),
        Font(R.font.ibm_plex_sans_500_medium, FontWeight.Medium),
        Font(R.font.ibm_plex_sans_600_semi_bold, FontWeight.SemiBold),
        Font(R.font.ibm_plex_sans_700_bold, FontWeight.Bold),
    ),
    monoFamily = FontFamily(
        Font(R.font.ibm_plex_mono_400_regular, FontWeight.Normal),
    )
)

/**
 * Returns the app Font Families
 */
@Composable
fun appFontFamilies(): AppFontFamilies {
    return fontFamilies
}

internal fun createTypography(
    fontFamilies: AppFontFamilies,
    colors: AppColors,
    dims: AppDims
): AppTypography {
    // Every other style is a copy of this one, or of headerStyle or monoStyle, so its colour and
    // base size carry into all slots unless a copy overrides them.
    val textStyle = TextStyle(
        fontFamily = fontFamilies.textFamily,
        fontWeight = FontWeight.Normal,
        fontSize = dims.textSizeRegular,
        color = colors.textColor,
        letterSpacing = 0.0321.sp
    )

    // Header styles keep the base colour; each h level below then sets its own size.
    val headerStyle = textStyle.copy(
        fontFamily = fontFamilies.headerFamily,
        fontWeight = FontWeight.Bold,
        letterSpacing = 0.sp
    )

    val monoStyle = textStyle.copy(fontFamily = fontFamilies.monoFamily)
    // This app caption uses textSizeExtraSmallValue, while the Material caption below uses
    // textSizeSmall, so the two caption slots differ.
    val captionStyle = textStyle.copy(fontSize = dims.textSizeExtraSmallValue, lineHeight = 13.sp)
    val captionMonoStyle = monoStyle.copy(fontSize = dims.textSizeExtraSmallValue, lineHeight = 13.sp)
    val monoStyleHeadline = monoStyle.copy(fontSize = dims.textSizeMedium, lineHeight = 18.sp)
    val body1Style = textStyle.copy(lineHeight = 21.sp)
    val body2Style = textStyle.copy(fontSize = dims.textSizeMedium, lineHeight = 18.sp)
    val materialCaptionStyle = textStyle.copy(fontSize = dims.textSizeSmall, lineHeight = 16.sp)
    val overlineStyle =
        monoStyle.copy(fontSize = dims.textSizeSmall, lineHeight = 16.sp, letterSpacing = 1.923.sp)
    // The subtitle sizes are fixed sp values, not taken from dims, so they do not follow AppDims.
    val subtitle1Style =
        textStyle.copy(fontSize = 16.sp, letterSpacing = 0.3.sp)
    val subtitle2Style =
        textStyle.copy(
            fontWeight = FontWeight.Medium, fontSize = 14.sp, letterSpacing = 0.5.sp
        )

    // Sizes come from dims but line heights are fixed, so h1 keeps a 109sp line height whatever
    // textSizeH1 is.
    val h1Style = headerStyle.copy(fontSize = dims.textSizeH1, lineHeight = 109.sp)
    val h2Style = headerStyle.copy(fontSize = dims.textSizeH2, lineHeight = 91.sp)
    val h3Style = headerStyle.copy(fontSize = dims.textSizeH3, lineHeight = 70.sp)
    val h4Style = headerStyle.copy(fontSize = dims.textSizeH4, lineHeight = 40.sp)
    val h5Style = headerStyle.copy(fontSize = dims.textSizeH5, lineHeight = 33.sp)
    val h6ValueStyle = headerStyle.copy(fontSize = dims.textSizeH6Value, lineHeight = 24.sp)

    // The inner Typography is what AppTheme hands to MaterialTheme; caption, captionMono and
    // headline are reachable only through AppTypography.
    return AppTypography(
        caption = captionStyle,
        captionMono = captionMonoStyle,
        headline = monoStyleHeadline,
        typography = Typography(
            h1 = h1Style,
            h2 = h2Style,
            h3 = h3Style,
            h4 = h4Style,
            h5 = h5Style,
            h6 = h6ValueStyle,
            subtitle1 = subtitle1Style,
            subtitle2 = subtitle2Style,
            body1 = body1Style,
            body2 = body2Style,
            caption = materialCaptionStyle,
            overline = overlineStyle
        )
    )
}

/**
 * Returns the static app Font Families outside of a composition
 */
fun defaultFontFamilies(): AppFontFamilies = fontFamilies

/**
 * Uses only non-composable defaults, so it can be called outside a composition.
 */
internal fun defaultTypography() =
    createTypography(defaultFontFamilies(), defaultAppColors(), defaultAppDims())
