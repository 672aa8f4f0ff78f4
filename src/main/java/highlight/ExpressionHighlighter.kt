/*
 * Walks the tokens in order with a cursor into the text, so each literal is searched for only
 * after the previous match.
 */
package highlight

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import org.lansaza.lib.parser.ParsedExpression
import org.lansaza.lib.parser.ParsedTokenType

/**
 * Colours a formula's text by its parsed tokens.
 */
object ExpressionHighlighter {

    /**
     * Returns the expression's text with each token in the colour [colors] gives its type; text
     * between tokens, and tokens not found in order, stay plain, so the result has the same
     * characters as the expression.
     */
    fun highlight(expression: ParsedExpression, colors: Map<ParsedTokenType, Color>): AnnotatedString {
        val text = expression.expression
        return buildAnnotatedString {
            var cursor = 0
            for (token in expression.tokens) {
                val start = text.indexOf(token.literal, cursor)
                // An empty literal would match at the cursor and style nothing. A literal that is
                // not found is skipped without moving the cursor.
                if (token.literal.isEmpty() || start < 0) continue
                append(text.substring(cursor, start))
                // A type missing from colors gets Color.Unspecified, which leaves the default text
                // colour.
                withStyle(SpanStyle(color = colors[token.type] ?: Color.Unspecified)) {
                    append(token.literal)
                }
                // Text a+b with tokens a, +, b moves the cursor to 1, 2 and then 3.
                cursor = start + token.literal.length
            }
            append(text.substring(cursor))
        }
    }
}
