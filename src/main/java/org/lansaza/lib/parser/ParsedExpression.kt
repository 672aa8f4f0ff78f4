/*
 * Describes one parsed expression with its evaluated result, its tokens and any errors. A builder
 * from the companion collects tokens and errors in call order, then wraps them into the data
 * class.
 */
package org.lansaza.lib.parser

data class ParsedExpression(
    val expression: String,
    val result: String,
    val tokens: List<ParsedToken>,
    val errors: List<ParsedError>
) {

    companion object {
        @JvmStatic
        fun create(expression: String, result: String): ParsedExpressionBuilder = ParsedExpressionBuilder(expression, result)

        /** Same as [create]: a builder for the tokens and errors of the given expression. */
        @JvmStatic
        fun builder(expression: String, result: String): ParsedExpressionBuilder = create(expression, result)

        class ParsedExpressionBuilder(
            private val expression: String,
            private val result: String
        ) {
            private val tokens = ArrayList<ParsedToken>()
            private val errors = ArrayList<ParsedError>()

            // Passes the builder's own lists, not copies, so all tokens and errors should be added
            // before build is called.
            fun build(): ParsedExpression = ParsedExpression(expression, result, tokens, errors)

            fun addError(error: ParsedError): ParsedExpressionBuilder {
                this.errors.add(error)
                return this
            }

            // Returns this so calls chain, e.g. addToken(FUNCTION, "aq").addToken(BRACKET_OPEN,
            // "(").
            fun addToken(type: ParsedTokenType, literal: String): ParsedExpressionBuilder {
                this.tokens.add(ParsedToken(type, literal))
                return this
            }
        }
    }
}
