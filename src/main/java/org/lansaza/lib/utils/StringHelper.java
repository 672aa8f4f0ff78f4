/*
 * Search-and-replace helper that turns the search text and options into one compiled Pattern and
 * replaces every match in a single pass.
 */
package org.lansaza.lib.utils;

import androidx.annotation.Nullable;

import java.util.EnumSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.lansaza.lib.options.TextReplaceOptions;

/**
 * Text helpers of the module search and replace.
 */
public final class StringHelper {

    private StringHelper() { }

    /**
     * Replaces every occurrence of search in text with replace. With {@link TextReplaceOptions#REGEXP}
     * search is a regular expression and replace may name its groups ($1...); otherwise both are
     * literal. Without {@link TextReplaceOptions#MATCH_CASE} the case is ignored.
     *
     * @return the text with the replacements; the text itself when it, or search, is empty, or
     * when search is not a valid regular expression
     */
    @Nullable
    public static String replaceWithOptions(@Nullable String text, @Nullable String search,
                                            @Nullable String replace, @Nullable EnumSet<TextReplaceOptions> options) {
        if (text == null || text.isEmpty() || search == null || search.isEmpty()) {
            return text;
        }
        boolean regexp = options != null && options.contains(TextReplaceOptions.REGEXP);
        boolean matchCase = options != null && options.contains(TextReplaceOptions.MATCH_CASE);
        // UNICODE_CASE extends case folding beyond ASCII, so "É" also matches "é".
        int flags = matchCase ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
        String replacement = replace != null ? replace : "";
        try {
            // Without REGEXP, quote makes "a.b" match only itself, and quoteReplacement keeps a
            // "$" or "\" in replace literal.
            Pattern pattern = Pattern.compile(regexp ? search : Pattern.quote(search), flags);
            return pattern.matcher(text).replaceAll(regexp ? replacement : Matcher.quoteReplacement(replacement));
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            return text;
        }
    }
}
