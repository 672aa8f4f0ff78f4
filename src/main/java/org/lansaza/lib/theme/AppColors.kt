/*
 * Defines eight accent palettes and builds from one of them the full set of named colors the
 * widgets read, plus a colour map for formula tokens and a Material Colors object. Each property
 * picks a light or a dark entry by the palette's isLight flag. Most names are aliases of a few
 * base values, so changing a base such as textPrimary or inputBorder changes every name copied
 * from it. The functions at the end build an instance for a given palette or for the default one.
 */
package org.lansaza.lib.theme

import androidx.compose.material.Colors
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import org.lansaza.lib.parser.ParsedTokenType
import org.lansaza.lib.theme.AppColors2 as C

/**
 * The app palettes: one accent (blue, red, orange or green) on a light or a dark ground.
 */
enum class AppColorPalette(val accent: Color, val accentVariant: Color, val accentSoft: Color, val isLight: Boolean) {
    /**
     * A light palette takes its second color as the variant, and the dark palette of the same hue
     * takes that color as its accent: LIGHT_BLUE's variant Color33 is DARK_BLUE's accent.
     */
    LIGHT_BLUE(C.Color34, C.Color33, C.Color37, true),
    LIGHT_RED(C.Color39, C.Color38, C.Color42, true),
    LIGHT_ORANGE(C.Color44, C.Color43, C.Color47, true),
    LIGHT_GREEN(C.Color49, C.Color48, C.Color52, true),
    DARK_BLUE(C.Color33, C.Color35, C.Color36, false),
    DARK_RED(C.Color38, C.Color40, C.Color41, false),
    DARK_ORANGE(C.Color43, C.Color45, C.Color46, false),
    DARK_GREEN(C.Color48, C.Color50, C.Color51, false),
}

/**
 * The named colors the widgets draw with, all derived from one palette.
 */
@Immutable
class AppColors(palette: AppColorPalette) {
    /**
     * Read once, at construction; every either-or property below branches on it, so one instance
     * never switches between light and dark.
     */
    private val light = palette.isLight
    val accent = palette.accent
    val primary = palette.accent
    val error = if (light) C.Color39 else C.Color53
    val surface = if (light) C.Color8 else C.Color2
    val surfaceVariant = if (light) C.Color10 else C.Color3
    val contentBackground = if (light) C.Color9 else C.Color1
    val bottomBarBackground = if (light) C.Color11 else C.Color3
    val inputBackground = if (light) C.Color10 else C.Color4
    /**
     * Aliases copy a property declared above them; Kotlin initialises properties in order, so an
     * alias moved above its source would read an uninitialised value.
     */
    val searchBackground = inputBackground
    val bgScreenMenuOverlay = if (light) C.Color26 else C.Color25
    val textPrimary = if (light) C.Color23 else C.Color8
    val textSecondary = if (light) C.Color25 else C.Color16
    val textHint = if (light) C.Color27 else C.Color17
    val onSurface = textPrimary
    val text = textPrimary
    val textColor = textPrimary
    val primaryText = textPrimary
    val secondaryText = textSecondary
    val checkBoxLabel = textSecondary
    val hint = textHint
    val inputHint = textHint
    val inputLabel = textSecondary
    val inputBorder = if (light) C.Color29 else C.Color18
    val searchBorder = inputBorder
    val inputBorderSelection = palette.accent
    val cursor = palette.accent
    val iconTint = textSecondary
    val fgScreenMenuTabContent = textPrimary
    val buttonContentEnabled = textPrimary
    val buttonContentDisabled = textHint
    val buttonActiveContent = palette.accent
    val buttonTintedContent = palette.accent
    val buttonErrorContent = error
    val snackbarBackground = if (light) C.Color4 else C.Color12
    val snackbarContent = if (light) C.Color8 else C.Color23
    val snackbarAction = palette.accentVariant
    val shapeColor = palette.accent
    val background = contentBackground
    val divider = inputBorder
    val icon = iconTint
    val onSurfaceVariant = textSecondary
    val progressIndicator = palette.accent
    val textHighlight = palette.accent
    val wallpaper = surfaceVariant

    /** The colour of each kind of formula token, for the formula highlighter. */
    val syntax: Map<ParsedTokenType, Color> = mapOf(
        ParsedTokenType.FUNCTION to palette.accent,
        ParsedTokenType.LITERAL to palette.accentVariant,
        ParsedTokenType.DELIMITER_OPEN to textSecondary,
        ParsedTokenType.DELIMITER_CLOSE to textSecondary,
        ParsedTokenType.BRACKET_OPEN to textSecondary,
        ParsedTokenType.BRACKET_CLOSE to textSecondary,
        ParsedTokenType.PUNCTUATION to textSecondary,
        ParsedTokenType.OPERATOR to palette.accent,
        ParsedTokenType.COMMENT to textHint,
        ParsedTokenType.UNKNOWN to error,
    )

    /** The same colors in Material's terms, for Material components. */
    val materialColors: Colors = if (light) {
        // Both branches pass the same arguments and only the builder differs, so Material colors
        // not given here, such as onPrimary, come from that builder's light or dark defaults.
        lightColors(primary = primary, primaryVariant = palette.accentVariant, secondary = palette.accentVariant,
            background = contentBackground, surface = surface, error = error,
            onBackground = textPrimary, onSurface = textPrimary)
    } else {
        darkColors(primary = primary, primaryVariant = palette.accentVariant, secondary = palette.accentVariant,
            background = contentBackground, surface = surface, error = error,
            onBackground = textPrimary, onSurface = textPrimary)
    }
}

/** The colors of a palette. */
fun AppColorsProvider(palette: AppColorPalette): AppColors = AppColors(palette)

/** The colors outside any theme: the default dark blue palette. */
fun defaultAppColors(): AppColors = AppColors(AppColorPalette.DARK_BLUE)
