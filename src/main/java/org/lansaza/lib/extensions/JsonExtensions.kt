/*
 * Reads one JsonPath value from a parsed document as text, folding missing and invalid paths into
 * an empty string.
 */
@file:JvmName("JsonExtensions")

package org.lansaza.lib.extensions

import com.jayway.jsonpath.JsonPathException
import com.jayway.jsonpath.ReadContext

/**
 * The value at the JsonPath [path] of the parsed document [context] as text: strings as they
 * are, numbers and booleans by their text, objects and arrays as JSON; "" when the path finds
 * nothing or is invalid.
 */
fun readString(context: ReadContext, path: String): String {
    // Both exceptions become null, so a missing path, an invalid path and a JSON null all yield
    // "".
    val value: Any? = try {
        context.read<Any?>(path)
    } catch (e: JsonPathException) {
        null
    } catch (e: IllegalArgumentException) {
        null
    }
    // A number 3 gives "3", and an object goes back through the document's own JSON provider.
    return when (value) {
        null -> ""
        is String -> value
        is Number, is Boolean -> value.toString()
        else -> context.configuration().jsonProvider().toJson(value)
    }
}

/** Same as [readString]. */
fun readJsonPath(context: ReadContext, path: String): String = readString(context, path)
