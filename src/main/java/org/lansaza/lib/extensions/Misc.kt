/*
 * Small unrelated helpers: a content uri's display name, a bitmap size test, font file names, MD5
 * cache keys and removal of control characters.
 */
@file:JvmName("MiscKt")

package org.lansaza.lib.extensions

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.OpenableColumns
import java.security.MessageDigest

/**
 * The name the provider shows for this content uri (its DISPLAY_NAME), else its last path
 * segment, else "".
 */
fun Uri.getDisplayName(context: Context): String {
    val name = try {
        // query may return null, and use closes the cursor; an empty cursor or a null DISPLAY_NAME
        // gives null.
        context.contentResolver.query(this, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { c -> if (c.moveToFirst() && !c.isNull(0)) c.getString(0) else null }
    } catch (e: Exception) {
        // Any exception from the query falls through to the fallback below.
        null
    }
    return name ?: lastPathSegment ?: ""
}

/** Whether this bitmap exists and is [width] x [height] pixels; false for null. */
fun Bitmap?.isSameSize(width: Int, height: Int): Boolean =
    this != null && this.width == width && this.height == height

/** Whether this text names a font file (ends with .ttf or .otf, in any case). */
val String.isFontName: Boolean
    get() = endsWith(".ttf", true) || endsWith(".otf", true)

/**
 * This key as a disk cache key: the MD5 of its UTF-8 bytes in lowercase hex (32 characters,
 * only [0-9a-f], so any text is accepted).
 */
fun String.toCacheKey(): String =
    MessageDigest.getInstance("MD5").digest(toByteArray(Charsets.UTF_8))
        .joinToString("") { "%02x".format(it) }

/** [text] without control characters (new lines, tabs, ...). */
fun sanitize(text: String): String = text.replace(Regex("\\p{Cntrl}"), "")
