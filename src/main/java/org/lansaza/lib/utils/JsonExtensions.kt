/*
 * Top-level JSON helpers over the one shared Gson: writing objects, parsing text or elements into
 * classes, and reading and writing JsonObject members. The parse helpers differ in what they
 * forgive: parseOrNull and parseElement log failures and give null, while parseObject and
 * parseGeneric let Gson's exceptions through. Several pairs compile to one JVM signature, such as
 * an extension on String? and a function taking a String, so @JvmName gives each its own name for
 * Java callers.
 */
package org.lansaza.lib.utils

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import org.lansaza.lib.AppLog
import java.lang.reflect.Type
import kotlin.reflect.KClass

/**
 * Logs under the GsonUtils tag, the same tag parseElement builds for itself.
 */
private val TAG = AppLog.tagFor(GsonUtils::class.java)

/** This object as JSON text, written by the shared Gson. */
fun Any.toJsonAny(): String = GsonUtils.gson.toJson(this)

/** [obj] as JSON text, written by the shared Gson. */
@JvmName("toJsonAnyOf")
fun toJsonAny(obj: Any): String = GsonUtils.gson.toJson(obj)

/**
 * [json] parsed into a [type] (a JsonObject, JsonArray or any Gson-mapped class); null when the
 * text is null, empty, or not valid JSON for that type (the failure is logged).
 */
fun <T> parseOrNull(json: String?, type: Class<T>): T? {
    // Null or "" returns null without logging; any other text reaches Gson.
    if (json.isNullOrEmpty()) return null
    return try {
        GsonUtils.gson.fromJson(json, type)
    } catch (e: JsonParseException) {
        // Both failure types log the class asked for and give null; any other exception passes to
        // the caller.
        AppLog.warnWithCause(TAG, "Unable to parse ${type.simpleName}", e)
        null
    } catch (e: IllegalStateException) {
        AppLog.warnWithCause(TAG, "Unable to parse ${type.simpleName}", e)
        null
    }
}

/** This JSON text parsed into a [type], or null (see [parseOrNull]). */
@JvmName("parseOrNullFrom")
fun <T> String?.parseOrNull(type: Class<T>): T? = parseOrNull(this, type)

/** This JSON text parsed into a [T], or null (see [parseOrNull]). */
@JvmName("parseOrNullReified")
inline fun <reified T> String?.parseOrNull(): T? = parseOrNull(this, T::class.java)

/** [json] parsed into a [T], or null (see [parseOrNull]). */
@JvmName("parseOrNullOfReified")
inline fun <reified T> parseOrNull(json: String?): T? = parseOrNull(json, T::class.java)

/** [json] parsed into a [type]; null when [json] is null or empty. Throws on invalid JSON. */
fun <T> parseObject(json: String?, type: Class<T>): T? =
    if (json.isNullOrEmpty()) null else GsonUtils.gson.fromJson(json, type)

/**
 * [json] parsed into the generic [type] (from a TypeToken, e.g. `Map<String, String>`); null when
 * [json] is empty. Throws on invalid JSON.
 */
fun <T> parseGeneric(json: String?, type: Type): T? =
    if (json.isNullOrEmpty()) null else GsonUtils.gson.fromJson<T>(json, type)

/** This element mapped onto a [T], or null when it does not fit (logged). */
inline fun <reified T> JsonElement.parseElement(): T? = try {
    // Catches any RuntimeException, a wider net than the two types parseOrNull catches.
    GsonUtils.gson.fromJson(this, T::class.java)
} catch (e: RuntimeException) {
    // A public inline function cannot use the file's private TAG, so the tag is built here.
    AppLog.warnWithCause(AppLog.tagFor(GsonUtils::class.java), "Unable to parse ${T::class.java.simpleName}", e)
    null
}

/**
 * This JSON text read as an array of strings; empty when it is empty or not a JSON array of
 * strings.
 */
fun String?.parseStringArray(): Array<String> =
    parseOrNull(this, Array<String>::class.java)?.filterNotNull()?.toTypedArray() ?: emptyArray()

/** The member [key] of this object, or null when absent. */
fun JsonObject.getMember(key: String): JsonElement? = get(key)

/** The member [key] when it is a JSON object, else null. */
fun JsonObject.getObject(key: String): JsonObject? = get(key)?.takeIf { it.isJsonObject }?.asJsonObject

/** Same as [getObject]. */
fun JsonObject.getObjectOrNull(key: String): JsonObject? = getObject(key)

/** The member [key] of this element when both are objects, null otherwise. */
fun JsonElement.getObjectOrNull(key: String): JsonObject? =
    takeIf { it.isJsonObject }?.asJsonObject?.getObject(key)

/** The member [key] when it is a JSON array, else null. */
fun JsonObject.getArray(key: String): JsonArray? = get(key)?.takeIf { it.isJsonArray }?.asJsonArray

/** The member [key] as a string when it is a primitive (numbers and booleans as text), else null. */
fun JsonObject.getString(key: String): String? =
    get(key)?.takeIf { it.isJsonPrimitive }?.asString

/** Same as [getString]. */
fun JsonObject.getStringOrNull(key: String): String? = getString(key)

/** The member [key] as an Int when it is a number (or numeric text), else null. */
fun JsonObject.getInteger(key: String): Int? =
    get(key)?.takeIf { it.isJsonPrimitive }?.let { runCatching { it.asInt }.getOrNull() }

/** The member [key] as a constant of the enum [type] (by name), else null. */
fun <T : Enum<T>> JsonObject.getEnum(key: String, type: KClass<T>): T? =
    getString(key)?.let { name -> type.java.enumConstants?.firstOrNull { it.name == name } }

/**
 * Sets the member [key] to [value]: JSON elements as they are, numbers, booleans and strings as
 * primitives, other objects by their toString; a null value removes the member.
 */
fun JsonObject.putValue(key: String, value: Any?) {
    // A null removes the member rather than storing JSON null, so afterwards an absent member and
    // a null one read the same. Any other type, such as a Char or an enum, is stored as its
    // toString text: 'x' becomes the string "x".
    when (value) {
        null -> remove(key)
        is JsonElement -> add(key, value)
        is Number -> addProperty(key, value)
        is Boolean -> addProperty(key, value)
        is String -> addProperty(key, value)
        else -> addProperty(key, value.toString())
    }
}
