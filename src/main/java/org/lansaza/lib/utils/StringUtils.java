/*
 * Static string helpers that all take null without throwing. Each turns null into an empty string,
 * except stripControlChars, which returns null.
 */
package org.lansaza.lib.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Small text helpers for labels, keys and descriptions.
 */
public class StringUtils {

    private StringUtils() {
    }

    /**
     * @return text with its first character in upper case ("roboto" gives "Roboto"); null or
     * empty text gives "".
     */
    @NonNull
    public static String capitalizeFirst(@Nullable String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        // Only the first char is changed, and Character.toUpperCase maps it without regard to the
        // default locale.
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /**
     * @return text with the first letter of every word (after whitespace) in upper case, the rest
     * unchanged ("hello big world" gives "Hello Big World"); null gives "".
     */
    @NonNull
    public static String capitalizeWords(@Nullable String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        boolean wordStart = true;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            sb.append(wordStart ? Character.toUpperCase(c) : c);
            // A char starts a word only after whitespace, so "o'neil-smith" gives "O'neil-smith";
            // repeated spaces do no harm.
            wordStart = Character.isWhitespace(c);
        }
        return sb.toString();
    }

    /**
     * @return text with only letters, digits, '.', '_' and '-' kept (usable in file names and
     * cache keys); null gives "".
     */
    @NonNull
    public static String keepSafeChars(@Nullable String text) {
        // Only ASCII letters are kept, so "café 1.png" gives "caf1.png": the accented letter and
        // the space are dropped.
        return text == null ? "" : text.replaceAll("[^A-Za-z0-9._-]", "");
    }

    /**
     * @return text without control characters (new lines, tabs, ...), or null for null.
     */
    @Nullable
    public static String stripControlChars(@Nullable String text) {
        // Here \p{Cntrl} matches only the ASCII controls 0x00 to 0x1F and 0x7F.
        return text == null ? null : text.replaceAll("\\p{Cntrl}", "");
    }
}
