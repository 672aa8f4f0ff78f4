package color

import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils

/**
 * Converts an [RgbColor] to its Android-specific color integer representation.
 */
@ColorInt
fun RgbColor.asColorInt(): Int = Color.rgb(red, green, blue)

/**
 * Converts an [RgbColor] to its [HexColor] representation.
 */
fun RgbColor.asHex() = asColorInt().asHex()

/**
 * Converts an [RgbColor] to its [ArgbColor] representation.
 */
fun RgbColor.asArgb() = asColorInt().asArgb()

/**
 * Converts an [RgbColor] to its [HslColor] representation.
 */
fun RgbColor.asHsl() = asColorInt().asHsl()

/**
 * Converts an [RgbColor] to its [HslaColor] representation.
 */
fun RgbColor.asHsla() = asColorInt().asHsla()

/**
 * Converts an [RgbColor] to its [CmykColor] representation.
 */
fun RgbColor.asCmyk() = asColorInt().asCmyk()

/**
 * Converts an [RgbColor] to its [HsvColor] representation.
 */
fun RgbColor.asHsv() = asColorInt().asHsv()

/**
 * Creates an [RgbColor] instance from an Android-specific color integer.
 *
 * @param color The Android color integer.
 */
fun fromColorInt(@ColorInt color: Int): RgbColor {
    // Alpha is dropped, so the result is always opaque; only the 0..255 red, green and blue
    // channels are kept.
    return RgbColor(Color.red(color), Color.green(color), Color.blue(color))
}

/**
 * Checks if the color is considered "dark" based on its relative luminance.
 *
 * @return `true` if the color's luminance is less than 0.5, `false` otherwise.
 */
fun RgbColor.isDark(): Boolean {
    // Relative luminance runs 0..1, so mid-grey (128, 128, 128) at about 0.22 already counts as
    // dark.
    return ColorUtils.calculateLuminance(asColorInt()) < 0.5
}

/**
 * Determines a contrasting color (light or dark) for text to be legible on top of this color.
 *
 * @param lightColor The color to use if the background is dark. Defaults to white.
 * @param darkColor The color to use if the background is light. Defaults to black.
 * @return The `lightColor` or `darkColor` based on the contrast with this color.
 */
fun RgbColor.contrasting(
    lightColor: RgbColor = RgbColor(255, 255, 255),
    darkColor: RgbColor = RgbColor(0, 0, 0)
): RgbColor = if (isDark()) lightColor else darkColor

/**
 * Returns the complementary color of the current color.
 */
fun RgbColor.complimentary(): RgbColor {
    // The result comes back through a color int, so any alpha the helper sets is discarded by
    // fromColorInt.
    return fromColorInt(complementary(this.asColorInt()))
}

/**
 * Returns two analogous colors for the current color.
 */
fun RgbColor.analogous(): Pair<RgbColor, RgbColor> {
    // The helper's pair order is kept, so first and second map to the same slots here.
    val (first, second) = analogous(this.asColorInt())
    return Pair(fromColorInt(first), fromColorInt(second))
}

/**
 * Returns two triadic colors for the current color.
 */
fun RgbColor.triadic(): Pair<RgbColor, RgbColor> {
    val (first, second) = triadic(this.asColorInt())
    return Pair(fromColorInt(first), fromColorInt(second))
}

/**
 * Returns three tetradic colors for the current color.
 */
fun RgbColor.tetradic(): Triple<RgbColor, RgbColor, RgbColor> {
    val (first, second, third) = tetradic(this.asColorInt())
    return Triple(fromColorInt(first), fromColorInt(second), fromColorInt(third))
}

/**
 * Lightens the color by the given fraction.
 */
fun RgbColor.lighten(fraction: Float): RgbColor {
    // The argument type picks the overload: lighten(0.2f) goes here, while lighten(20) uses the
    // amount version.
    return fromColorInt(lightenByFraction(this.asColorInt(), fraction))
}

/**
 * Darkens the color by the given fraction.
 */
fun RgbColor.darken(fraction: Float): RgbColor {
    return fromColorInt(darkenByFraction(this.asColorInt(), fraction))
}

/**
 * Lightens the color by the given amount.
 */
fun RgbColor.lighten(amount: Int): RgbColor {
    // Chosen for Int arguments; the result passes through fromColorInt, so it stays opaque.
    return fromColorInt(lightenByAmount(this.asColorInt(), amount))
}

/**
 * Darkens the color by the given amount.
 */
fun RgbColor.darken(amount: Int): RgbColor {
    return fromColorInt(darkenByAmount(this.asColorInt(), amount))
}

/**
 * Returns the tints of the current color.
 */
fun RgbColor.tints(): List<RgbColor> {
    // The helper's list order and length are kept, and each entry becomes an opaque RgbColor.
    return tints(this.asColorInt()).map { fromColorInt(it) }
}

/**
 * Returns the shades of the current color.
 */
fun RgbColor.shades(): List<RgbColor> {
    return shades(this.asColorInt()).map { fromColorInt(it) }
}
