/*
 * A formula function named "cm" that builds a color string from an alpha and three numbers. The
 * three numbers are read as RGB, or as HSV when the fifth argument is "h". Every value is rounded
 * and clamped to its range rather than rejected, and the result is returned as "#AARRGGBB".
 */
package org.lansaza.lib.parser.functions;

import android.graphics.Color;

import java.util.Iterator;

import org.lansaza.lib.parser.ParserState;

import cf.R;

/**
 * Function, color maker
 *
 * $cm(255, 255, 0, 0)$ gives "#FFFF0000"; with "h" as fifth argument the three values are hue
 * (0-360), saturation and value (0-100).
 */
public class ColorMakerFunction extends DocumentedFunction {

    private static final String MODE_HSV = "h";

    public ColorMakerFunction() {
        super("cm", R.string.function_colormaker_title, R.string.function_colormaker_desc, 4, 5);
        addArgument(ArgType.NUMBER, "alpha", R.string.function_colormaker_arg_alpha, false);
        addArgument(ArgType.NUMBER, "red", R.string.function_colormaker_arg_red, false);
        addArgument(ArgType.NUMBER, "green", R.string.function_colormaker_arg_green, false);
        addArgument(ArgType.NUMBER, "blue", R.string.function_colormaker_arg_blue, false);
        addArgument(ArgType.OPTION, "mode", R.string.function_colormaker_arg_mode, true);
        addExample("255, 255, 0, 0", R.string.function_colormaker_example_red);
        addExample("128, 0, 0, 255", R.string.function_colormaker_example_alpha);
        addExample("255, 120, 100, 100, h", R.string.function_colormaker_example_hsv);
        addExpressionExample("$cm(255, df(s) * 4, 0, 0)$", R.string.function_colormaker_example_seconds);
    }

    /**
     * Returns the color as "#AARRGGBB"; values are clamped to their range.
     *
     * @throws FunctionException when an argument is not a number or the mode is unknown
     */
    @Override
    public Object evaluate(Iterator<Object> args, ParserState state) throws FunctionException {
        // Alpha is read and clamped before the other values, and it is used the same way in both
        // modes.
        int alpha = clamp(nextDouble(args), 255);
        double c1 = nextDouble(args);
        double c2 = nextDouble(args);
        double c3 = nextDouble(args);
        int color;
        // The only mode accepted is "h", in any case; any other text throws.
        if (args.hasNext()) {
            String mode = nextSanitizedString(args);
            if (!MODE_HSV.equalsIgnoreCase(mode)) {
                throw new FunctionException("Invalid color mode: " + mode);
            }
            // Hue is clamped to 0–360 and saturation and value to 0–100, then divided by 100; e.g.
            // 120, 100, 100 gives full green.
            color = Color.HSVToColor(alpha, new float[]{
                    clamp(c1, 360), clamp(c2, 100) / 100f, clamp(c3, 100) / 100f});
        } else {
            // Without a mode, each channel is clamped to 0–255; e.g. 255, 300, -5, 12.6 gives
            // alpha 255, red 255, green 0 and blue 13.
            color = Color.argb(alpha, clamp(c1, 255), clamp(c2, 255), clamp(c3, 255));
        }
        // Color is a signed int, and %08X prints its 32 bits as eight hex digits, alpha first.
        return String.format("#%08X", color);
    }

    /**
     * Rounds first, then clamps to 0..max; hue therefore loses any fraction, so 120.4 becomes 120.
     */
    private static int clamp(double value, int max) {
        return (int) Math.max(0, Math.min(max, Math.round(value)));
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_function_ce;
    }
}
