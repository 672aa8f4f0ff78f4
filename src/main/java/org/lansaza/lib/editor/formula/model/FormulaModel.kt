/*
 * Scans a formula from its start up to the cursor to find which function call and which argument
 * the cursor is in, then builds the hint from that function's documentation.
 */
package org.lansaza.lib.editor.formula.model

import android.content.Context
import android.text.SpannableStringBuilder
import org.lansaza.lib.KContext
import org.lansaza.lib.parser.ExpressionEvaluator
import org.lansaza.lib.parser.functions.DocumentedFunction

/**
 * Finds what the cursor of the formula editor stands in.
 */
class FormulaModel {

    /**
     * Returns the signature of the function whose brackets hold the cursor, with the argument
     * under the cursor in bold and that argument's label after it; null when the cursor is in no
     * known function.
     */
    fun getCursorData(
        context: Context,
        kContext: KContext,
        expression: CharSequence?,
        cursor: Int
    ): CharSequence? {
        val text = expression ?: return null
        // The function name and argument index of each bracket open before the cursor
        val calls = ArrayList<Pair<String, Int>>()
        var inFormula = false
        var inQuote = false
        var nameStart = 0
        // A cursor past the end is clamped to the text length, and a negative cursor scans nothing
        // and so gives null.
        for (i in 0 until minOf(cursor, text.length)) {
            val c = text[i]
            when {
                c == TEMPLATE_DELIMITER && !inQuote -> {
                    // Each '$' outside quotes opens or closes a formula part, and the calls of a
                    // closed part are forgotten.
                    inFormula = !inFormula
                    calls.clear()
                    nameStart = i + 1
                }
                !inFormula -> Unit
                c == '"' -> inQuote = !inQuote
                // Inside quotes, brackets and commas are plain text, not calls.
                inQuote -> Unit
                c == '(' -> {
                    // The name is the run of letters, digits and underscores just before the
                    // bracket. In 1+abs( the '+' moved nameStart past itself, so the name is abs.
                    calls.add(text.substring(nameStart, i).trim() to 0)
                    nameStart = i + 1
                }
                c == ',' -> {
                    // A comma moves the innermost call on to its next argument.
                    calls.lastOrNull()?.let { calls[calls.lastIndex] = it.first to it.second + 1 }
                    nameStart = i + 1
                }
                c == ')' -> {
                    // A closing bracket ends the innermost call, and one with no open call is
                    // ignored.
                    if (calls.isNotEmpty()) calls.removeAt(calls.lastIndex)
                    nameStart = i + 1
                }
                !c.isLetterOrDigit() && c != '_' -> nameStart = i + 1
            }
        }
        // The innermost open call wins. In $max(1, min(2, with the cursor at the end, the stack
        // holds max at argument 1, then min at argument 1, so min's second argument is the one
        // highlighted.
        val (name, argument) = calls.lastOrNull() ?: return null
        val function = ExpressionEvaluator.getFunctionTable()[name] as? DocumentedFunction
            ?: return null
        return SpannableStringBuilder().also { hint ->
            function.appendHighlighted(hint, argument)
            // An index past the documented arguments adds no label.
            function.arguments.getOrNull(argument)?.let {
                hint.append(": ").append(it.getLabel(context))
            }
        }
    }

    private companion object {
        const val TEMPLATE_DELIMITER = '$'
    }
}
