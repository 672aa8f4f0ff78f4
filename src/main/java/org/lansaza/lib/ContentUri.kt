/*
 * Wraps an android.net.Uri of the kcontent scheme and reads it back as category (the authority),
 * type (the first path segment) and the segments after the type. Instances come only from
 * UriBuilder, since the constructor is private. The builder either collects the parts and encodes
 * them through Uri.Builder, or parses an existing string and splits it the same way, so building
 * from a parsed string yields the same parts again.
 */
package org.lansaza.lib

import android.net.Uri

/**
 * A `kcontent://<category>/<type>/<path...>` URI that names content the app draws from memory
 * rather than from a file, such as a notification icon or a watch complication image
 * (`kcontent://icon/notification/<timestamp>/<iconType>/<key>`). The category says which
 * content source serves it ("bitmap", "icon"); the type says where the content comes from
 * ("notification", "complication").
 */
class ContentUri private constructor(val androidUri: Uri) {

    /** The kind of content, the URI's authority; empty when missing. */
    val category: String
        get() = androidUri.authority ?: ""

    /** Where the content comes from, the first path segment; empty when missing. */
    val type: String
        get() = androidUri.pathSegments.firstOrNull() ?: ""

    /** The last path segment after the type; empty when there is none. */
    val name: String
        get() = androidUri.pathSegments.let { if (it.size > 1) it.last() else "" }

    val uriString: String
        get() = androidUri.toString()

    /**
     * Returns the path segment at [index], counted after the type, so 0 is the first segment of
     * the path proper. Throws IndexOutOfBoundsException when there is no such segment.
     */
    fun getPathSegment(index: Int): String = androidUri.pathSegments[index + 1]

    override fun toString(): String = uriString

    /** Builds a [ContentUri] from its parts, or from an existing URI string to read it. */
    class UriBuilder() {
        private var category = ""
        private var type = ""
        /**
         * Path segments after the type, in order; each stays one segment even when it holds a
         * slash, because Uri.Builder.appendPath encodes it.
         */
        private val paths = ArrayList<String>()

        /** Starts from the parts of [uri]; a URI of another scheme gives empty parts. */
        constructor(uri: String) : this() {
            val parsed = Uri.parse(uri)
            if (SCHEME.equals(parsed.scheme, ignoreCase = true)) {
                category = parsed.authority ?: ""
                val segments = parsed.pathSegments
                type = segments.firstOrNull() ?: ""
                // drop(1) skips the type, so paths holds exactly what getPathSegment(0), (1) and
                // so on later return.
                paths.addAll(segments.drop(1))
            }
        }

        fun setCategory(category: String) = apply { this.category = category }

        fun setType(type: String) = apply { this.type = type }

        fun appendPath(path: String) = apply { paths.add(path) }

        fun build(): ContentUri {
            // The type goes first, so it is path segment 0 and getPathSegment adds one to skip it.
            val builder = Uri.Builder().scheme(SCHEME).authority(category).appendPath(type)
            paths.forEach { builder.appendPath(it) }
            return ContentUri(builder.build())
        }
    }

    companion object {
        private const val SCHEME = "kcontent"

        /** True if [uri] is a `kcontent://` URI. */
        @JvmStatic
        fun isContentUri(uri: String?): Boolean = uri?.startsWith("$SCHEME://", ignoreCase = true) == true
    }
}
