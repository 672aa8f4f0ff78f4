package org.lansaza.lib.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.lansaza.lib.options.TextReplaceOptions;

import java.util.EnumSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text helpers for the editor's search and replace.
 */
public final class StringHelper {

    private StringHelper() {
    }

    /**
     * Replaces every match of search in text with replacement: search is a regular expression
     * (replacement may then name groups as $1) with {@link TextReplaceOptions#REGEXP}, else plain
     * text; case is ignored unless {@link TextReplaceOptions#MATCH_CASE} is set.
     *
     * @return the text with the matches replaced, or the text unchanged when it or search is
     * empty or the expression is not valid
     */
    public static String replaceWithOptions(@Nullable String text, @Nullable String search,
                                            @Nullable String replacement,
                                            @NonNull EnumSet<TextReplaceOptions> options) {
        if (text == null || text.isEmpty() || search == null || search.isEmpty()) {
            return text;
        }
        boolean regexp = options.contains(TextReplaceOptions.REGEXP);
        int flags = options.contains(TextReplaceOptions.MATCH_CASE) ? 0
                : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
        String with = replacement != null ? replacement : "";
        try {
            Pattern pattern = Pattern.compile(regexp ? search : Pattern.quote(search), flags);
            return pattern.matcher(text).replaceAll(regexp ? with : Matcher.quoteReplacement(with));
        } catch (IndexOutOfBoundsException | IllegalArgumentException e) {
            return text;
        }
    }
}
