/*
 * Pairs a token's category with its literal text.
 */
package org.lansaza.lib.parser

data class ParsedToken(
    val type: ParsedTokenType,
    val literal: String
)
