package com.mattyork.colours;

import android.graphics.Color;

/**
 * Stand-in for the com.mattyork colours library, which no registry serves: only the color schemes
 * that the color picker's helper panels show. Each scheme is four colors made by turning the hue
 * of the given color and changing its saturation and brightness.
 */
public class Colour {

    public enum ColorScheme {
        ColorSchemeAnalagous, ColorSchemeMonochromatic, ColorSchemeTriad, ColorSchemeComplementary
    }

    /** Returns the four colors of the scheme of the given color, opaque. */
    public static int[] colorSchemeOfType(int color, ColorScheme type) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        switch (type) {
            case ColorSchemeAnalagous:
                return new int[]{hsv(hsv, 15, 1, 1), hsv(hsv, 30, 1, 1), hsv(hsv, -15, 1, 1), hsv(hsv, -30, 1, 1)};
            case ColorSchemeMonochromatic:
                return new int[]{hsv(hsv, 0, 1, 0.5f), hsv(hsv, 0, 0.5f, 1), hsv(hsv, 0, 1, 0.75f), hsv(hsv, 0, 0.25f, 1)};
            case ColorSchemeTriad:
                return new int[]{hsv(hsv, 120, 1, 1), hsv(hsv, 120, 1, 0.7f), hsv(hsv, 240, 1, 1), hsv(hsv, 240, 1, 0.7f)};
            default:
                return new int[]{hsv(hsv, 180, 1, 1), hsv(hsv, 180, 1, 0.7f), hsv(hsv, 180, 0.6f, 1), hsv(hsv, 0, 1, 0.7f)};
        }
    }

    /** The color with its hue turned by degrees, its saturation and brightness scaled. */
    private static int hsv(float[] hsv, float degrees, float saturation, float brightness) {
        return Color.HSVToColor(new float[]{(hsv[0] + degrees + 360) % 360, hsv[1] * saturation, hsv[2] * brightness});
    }
}
