/*
 * Reduces any text to printable ASCII by decomposing it and keeping only the characters from space
 * to tilde.
 */
package org.lansaza.lib.utils;

import java.text.Normalizer;

/**
 * Cleans text typed in formulas so it can be compared with plain ASCII keys and numbers.
 */
public final class StringSanitizer {

    private StringSanitizer() {
    }

    /**
     * Returns the text with accents removed and every character that is not printable ASCII
     * dropped (so "ní" gives "ni" and a non-breaking space goes); blanks at both ends are removed
     * unless keepSpaces is true. A null text gives an empty string.
     */
    public static String sanitizeAscii(String text, boolean keepSpaces) {
        if (text == null) {
            return "";
        }
        // NFD splits "í" into "i" plus a combining accent, which the range test then drops.
        // Letters with no decomposition, such as "ß", vanish entirely.
        String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
        StringBuilder sb = new StringBuilder(decomposed.length());
        for (int i = 0; i < decomposed.length(); i++) {
            char c = decomposed.charAt(i);
            // The range is 0x20 to 0x7e, so tabs, newlines and DEL are dropped too; only spaces
            // can be left at the ends for trim.
            if (c >= 0x20 && c < 0x7f) {
                sb.append(c);
            }
        }
        return keepSpaces ? sb.toString() : sb.toString().trim();
    }
}
