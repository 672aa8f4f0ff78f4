/*
 * Lists the token categories; isBracket and isDelimiter each cover one open and one close kind,
 * and every other kind reports false.
 */
package org.lansaza.lib.parser

enum class ParsedTokenType {
    BRACKET_OPEN,
    BRACKET_CLOSE,
    DELIMITER_OPEN,
    DELIMITER_CLOSE,
    PUNCTUATION,
    FUNCTION,
    OPERATOR,
    LITERAL,
    PLAIN,
    COMMENT,
    UNKNOWN;

    val isBracket: Boolean
        get() = this == BRACKET_CLOSE || this == BRACKET_OPEN

    val isDelimiter: Boolean
        get() = this == DELIMITER_CLOSE || this == DELIMITER_OPEN
}
