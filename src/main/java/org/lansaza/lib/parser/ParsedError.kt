/*
 * Pairs an optional function name with its cause; toString falls back to "err" and "unknown" and
 * lowercases the message, e.g. "aq: invalid argument".
 */
package org.lansaza.lib.parser

data class ParsedError(
    val function: String?,
    val throwable: Throwable?
) {

    override fun toString(): String {
        val errorMsg = throwable?.let { it.localizedMessage ?: it.message } ?: "unknown"
        return (function ?: "err") + ": " + errorMsg.lowercase()
    }
}
