/*
 * Parses decimal text to a double by trimming it and handing it to Double.parseDouble; the other
 * two methods are aliases of the first.
 */
package org.lansaza.lib.utils;

import androidx.annotation.NonNull;

/**
 * Reads numbers written as text by presets and formulas ("12", "-3.5", "1e3", " 4 ").
 */
public class NumberParser {

    private NumberParser() {
    }

    /**
     * @return the value of text (surrounding whitespace ignored).
     * @throws NumberFormatException when text is not a number.
     */
    public static double parseDouble(@NonNull String text) throws NumberFormatException {
        // Double.parseDouble also accepts forms such as "NaN", "Infinity", hex floats and a
        // trailing d or f, so "1.5f" gives 1.5.
        return Double.parseDouble(text.trim());
    }

    /** Same as {@link #parseDouble(String)}. */
    public static double parse(@NonNull String text) throws NumberFormatException {
        return parseDouble(text);
    }

    /** Same as {@link #parseDouble(String)}. */
    public static double parseNumber(@NonNull String text) throws NumberFormatException {
        return parseDouble(text);
    }
}
