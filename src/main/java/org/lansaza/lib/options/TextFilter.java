/*
 * Applies a set of text filters in a fixed order: numbers to words, upper case, lower case,
 * capitalization, space removal, reversal, number formatting, then Roman digits. The order comes
 * from the sequence of checks in apply, not from the set, so any new constant needs its own step
 * there.
 */
package org.lansaza.lib.options;

import android.content.Context;
import android.text.TextUtils;

import java.util.EnumSet;
import java.util.Locale;

import org.lansaza.lib.utils.EnumLabels;
import org.lansaza.lib.utils.Labeled;
import org.lansaza.lib.utils.StringUtils;
import org.lansaza.time.text.LocalizedTextFormatter;
import org.lansaza.time.text.RomanNumerals;

public enum TextFilter implements Labeled {

    LO,
    UP,
    N2W,
    CAP,
    NS,
    REV,
    NF,
    ROMAN;

    /**
     * An empty set returns input unchanged, even null. With any filter set, null or empty input
     * returns "".
     */
    public static String apply(EnumSet<TextFilter> filter, String input, Locale locale) {
        if (filter.isEmpty())
            return input;

        if (TextUtils.isEmpty(input))
            return "";

        String result = input;
        if (filter.contains(N2W)) {
            result = LocalizedTextFormatter.numbersToText(locale.getLanguage(), input);
        }
        if (filter.contains(UP)) {
            result = result.toUpperCase(locale);
        }
        // When both UP and LO are set, LO runs last and wins.
        if (filter.contains(LO)) {
            result = result.toLowerCase(locale);
        }
        if (filter.contains(CAP)) {
            result = StringUtils.capitalizeWords(result);
        }
        if (filter.contains(NS)) {
            // Only runs of spaces are removed; tabs and other whitespace inside the text stay, and
            // trim drops them only at the ends.
            result = result.replaceAll(" +","").trim();
        }
        if (filter.contains(REV)) {
            result = new StringBuilder(result).reverse().toString();
        }
        if (filter.contains(NF)) {
            result = LocalizedTextFormatter.formatNumbers(locale, result);
        }
        if (filter.contains(ROMAN)) {
            result = RomanNumerals.replaceDigitsWithRoman(result);
        }
        return result;
    }

    @Override
    public String label(Context ctx) {
        return EnumLabels.getLabel(ctx, this);
    }
}
