package formula

import org.lansaza.lib.parser.ParsedExpression

/**
 * The result of parsing the formula being edited: its output, its tokens and errors, and the hint
 * for the function under the cursor (null when the cursor is in none).
 */
data class FormulaParseResult(
    val output: String,
    val debug: ParsedExpression,
    val cursorData: CharSequence?
)
