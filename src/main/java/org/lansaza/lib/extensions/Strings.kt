/*
 * Text helpers covering null and blank handling, capitalization, '/'-joined paths, file names,
 * accent-free matching, nearest-value lookup, key-to-title conversion, flow ids and raw video
 * uris. Most return null rather than empty text, so callers can chain ?: fallbacks. Path joining
 * funnels through joinPath, which both appendPath and the receiver joinPath call. normalized
 * decomposes text to NFD and drops the combining marks, so "Café" matches "cafe". toFileNameOrNull
 * turns "a/b:c." into "a_b_c", and closestValue keeps the first of equal distances, so in 1, 5, 9
 * the value 7 gives 5.
 */
@file:JvmName("StringsKt")

package org.lansaza.lib.extensions

import java.text.Normalizer
import java.util.Locale

/** This text, or null when it is null, empty or only whitespace. */
fun String?.nullIfBlank(): String? = this?.takeIf { it.isNotBlank() }

/** [text], or null when it is null, empty or only whitespace. */
@JvmName("nullIfBlankOf")
fun nullIfBlank(text: String?): String? = text.nullIfBlank()

/** This text, or null when it is null or empty. */
fun String?.nullIfEmpty(): String? = this?.takeIf { it.isNotEmpty() }

/** This text, or "" for null. */
fun String?.defaultString(): String = this ?: ""

/** This text trimmed, for showing under a title; null when nothing is left to show. */
fun String.toDisplayText(): String? = trim().nullIfEmpty()

/** Same as [toDisplayText] for a text that may be null: a status message, null when there is none. */
fun String?.toSearchText(): String? = this?.toDisplayText()

/** This text with its first character in upper case ("roboto" gives "Roboto"). */
fun String.capitalizeFirst(): String = replaceFirstChar { it.titlecase(Locale.getDefault()) }

/** [text] with the first letter of every space-separated word in upper case. */
fun capitalizeWords(text: String): String =
    text.split(" ").joinToString(" ") { it.capitalizeFirst() }

/** Appends [text] only when [condition] holds; returns this builder. */
fun StringBuilder.appendIf(condition: Boolean, text: CharSequence): StringBuilder =
    if (condition) append(text) else this

/** This path with [name] added as its last segment, one '/' between them ("a" + "b" gives "a/b"). */
fun String.appendPath(name: String): String = joinPath(this, name)

/** Same as [appendPath]. */
@JvmName("joinPathTo")
fun String.joinPath(name: String): String = joinPath(this, name)

/**
 * [parent] and [child] joined with exactly one '/' between them; an empty or null side gives the
 * other unchanged.
 */
fun joinPath(parent: String?, child: String?): String {
    // Only the slashes at the join are trimmed, so "a/" and "/b" give "a/b", while outer slashes
    // survive: "/a/" and "b/" give "/a/b/".
    val p = parent.orEmpty().trimEnd('/')
    val c = child.orEmpty().trimStart('/')
    return when {
        // An empty side returns the other side untrimmed: "" and "/b" give "/b", and "a/" and ""
        // give "a/".
        p.isEmpty() -> child.orEmpty()
        c.isEmpty() -> parent.orEmpty()
        else -> "$p/$c"
    }
}

/** The last segment of this path ("a/b/c.zip" gives "c.zip"). */
fun String.getFileName(): String = trimEnd('/').substringAfterLast('/')

/**
 * This name made safe as a file name: characters not allowed in file names ( \ / : * ? " < > |
 * and control characters) become '_'.
 */
fun String.safeFileName(): String = replace(Regex("[\\\\/:*?\"<>|\\p{Cntrl}]"), "_")

/**
 * This title as a file name (see [safeFileName]), trimmed; null when nothing usable is left.
 */
fun String.toFileNameOrNull(): String? = safeFileName().trim().trim('.').nullIfBlank()

/** This text trimmed and in lower case, or null when it is blank (e.g. to compare package names). */
fun String.normalizeText(): String? = trim().lowercase(Locale.ROOT).nullIfBlank()

/**
 * This text for loose matching: accents removed ("é" gives "e") and in lower case.
 */
fun String.normalized(): String =
    Normalizer.normalize(this, Normalizer.Form.NFD)
        .replace(Regex("\\p{Mn}+"), "")
        .lowercase(Locale.getDefault())

/** 1 for true, 0 for false. */
fun Boolean.asInt(): Int = if (this) 1 else 0

/** The value of this list nearest to [value] (the first one on a tie); throws when empty. */
fun List<Int>.closestValue(value: Int): Int = minBy { kotlin.math.abs(it - value) }

/** The value of this array nearest to [value] (the first one on a tie); throws when empty. */
fun IntArray.closestValue(value: Int): Int = minBy { kotlin.math.abs(it - value) }

/** The value of this array nearest to [value] (the first one on a tie); throws when empty. */
fun Array<Int>.closestValue(value: Int): Int = minBy { kotlin.math.abs(it - value) }

/** This text when it has something besides whitespace, else null (for optional JSON fields). */
fun String?.toTextOrNull(): String? = nullIfBlank()

/** A title made from a key: '_' and '-' become spaces, first letter in upper case ("my_var" gives "My var"). */
fun String.titleFromKey(): String = replace('_', ' ').replace('-', ' ').trim().capitalizeFirst()

/**
 * Returns the flow id a trigger names: the text itself, or the last segment when it is a path or
 * URI ending in the id; null when the text is null or blank.
 */
fun extractFlowId(text: String?): String? = text?.trim()?.substringAfterLast('/')?.nullIfBlank()

/**
 * Returns [text] when it is a video URI a looping player can play, a "raw://name" naming a raw
 * resource of the app; null for any other text.
 */
fun resolveVideoUri(text: String): String? {
    val uri = android.net.Uri.parse(text.trim())
    return if (uri.scheme == "raw" && !uri.host.isNullOrEmpty()) text.trim() else null
}

/** The text of a list item's title, with its first letter in upper case. */
fun toTitleText(text: String): String = text.capitalizeFirst()

/** The text of a list item's suffix, without surrounding blanks. */
fun toSuffixText(text: String): String = text.trim()
