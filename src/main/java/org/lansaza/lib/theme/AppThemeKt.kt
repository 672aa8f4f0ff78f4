package org.lansaza.lib.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import org.lansaza.config.BuildEnv
import org.lansaza.config.variants.AppVariant
import org.lansaza.lib.options.Theme

/**
 * Staticly provides the Color Palette colors
 */
val LocalAppColors = staticCompositionLocalOf { defaultAppColors() }

/**
 * Staticly provides the Application dimensions
 */
val LocalAppDimens = staticCompositionLocalOf { defaultAppDims() }

/**
 * Staticly provides the Application Shapes
 */
val LocalAppShapes = staticCompositionLocalOf { defaultAppShapes() }

/**
 * Staticly provides the Application Typography (mapped to Material Typography)
 */
val LocalAppTypography = staticCompositionLocalOf { defaultTypography() }

/**
 * A Compose Material Theme using the AppTheme style settings
 */
@Composable
fun AppTheme(
    dims: AppDims = appDims(),
    palette: AppColorPalette = if (isSystemInDarkTheme()) AppColorPalette.DARK_BLUE else AppColorPalette.LIGHT_RED,
    colors: AppColors = AppColorsProvider(palette),
    fontFamilies: AppFontFamilies = appFontFamilies(),
    typography: AppTypography = createTypography(fontFamilies, colors, dims),
    shapes: AppShapes = createAppShapes(dims),
    content: @Composable () -> Unit
) {
    // Static locals make colors, dims, shapes and typography readable inside content; when any
    // provided value changes, the whole content recomposes, not only the readers.
    CompositionLocalProvider(
        LocalAppColors provides colors,
        LocalAppDimens provides dims,
        LocalAppShapes provides shapes,
        LocalAppTypography provides typography
    ) {
        // Material components receive the mapped colors, typography and shapes, so Material
        // lookups and the Local* values stay consistent.
        MaterialTheme(
            colors = colors.materialColors,
            typography = typography.typography,
            shapes = shapes.materialShapes,
            content = content
        )
    }
}

/**
 * A Compose Material Theme using Kustom Theme style options
 */
@Composable
fun KustomTheme(theme: Theme = Theme.DARK_NEW, variant: AppVariant = BuildEnv.getAppVariant(), content: @Composable () -> Unit) {
    // Only LIGHT_NEW selects a light palette; every other Theme value, including any added later,
    // falls to the dark palettes.
    val palette = when (theme) {
        // Variants without their own case fall back to blue in both light and dark.
        Theme.LIGHT_NEW -> when (variant) {
            AppVariant.altVariant -> AppColorPalette.LIGHT_RED
            AppVariant.foregroundVariant -> AppColorPalette.LIGHT_ORANGE
            AppVariant.dataVariant -> AppColorPalette.LIGHT_GREEN
            else -> AppColorPalette.LIGHT_BLUE
        }
        else -> when (variant) {
            AppVariant.altVariant -> AppColorPalette.DARK_RED
            AppVariant.foregroundVariant -> AppColorPalette.DARK_ORANGE
            AppVariant.dataVariant -> AppColorPalette.DARK_GREEN
            else -> AppColorPalette.DARK_BLUE
        }
    }
    // Only the palette is passed, so the colors and typography come from the AppTheme defaults
    // built on this palette.
    AppTheme(palette = palette, content = content)
}

/**
 * Provides the app theme with its defaults around content, as the previews draw with it
 */
@Composable
fun ProvideAppTheme(content: @Composable () -> Unit) {
    AppTheme(content = content)
}
