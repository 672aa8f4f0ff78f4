package org.lansaza.lib.parser

import org.lansaza.lib.KContext

/**
 * Evaluates a formula text (plain text with `$...$` expressions) for the formula editor, through a
 * [TemplateParser] of the given context.
 */
class ExpressionParser(kContext: KContext) {

    private val parser = TemplateParser(kContext)
    private var expression: CharSequence? = null

    /**
     * Sets the formula text that [parse] evaluates.
     */
    fun setExpression(expression: CharSequence?): ExpressionParser {
        this.expression = expression
        return this
    }

    /**
     * Evaluates the formula text set last and returns its output.
     */
    fun parse(): String = parse(expression)

    /**
     * Sets and evaluates the given formula text and returns its output.
     */
    fun parse(expression: CharSequence?): String {
        this.expression = expression
        parser.parse(expression, null)
        return output()
    }

    /**
     * The output of the last evaluation, or an empty string when there was none.
     */
    fun output(): String = parser.output

    /**
     * The tokens of the last formula text, with the errors of its evaluation.
     */
    fun debugOutput(): ParsedExpression = parser.parsedTokens
}
