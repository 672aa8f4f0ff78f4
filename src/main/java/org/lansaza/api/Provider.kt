/*
 * Every uri is built in baseUri from scheme content, then the authority, then a kind segment, file
 * or action. The public builders only append further segments.
 */
package org.lansaza.api

import android.content.ContentResolver
import android.net.Uri

/**
 * Builds the content uris that a preset pack's ContentProvider answers: files under
 * `content://<authority>/file/...` and actions under `content://<authority>/action/<action>/...`.
 */
object Provider {

    const val PATH_FILE = "file"
    const val PATH_ACTION = "action"

    /**
     * Returns the uri of the file [name] inside [folder] of the provider at [authority], or of
     * [name] at its top when [folder] is null or empty.
     */
    @JvmStatic
    fun buildFileUri(authority: String, folder: String?, name: String): Uri {
        // Folder fonts and name x.ttf give the path /file/fonts/x.ttf. appendPath encodes each
        // segment, so a slash inside the name stays part of one segment.
        return baseUri(authority, PATH_FILE)
            .also { builder -> folder?.takeIf { it.isNotEmpty() }?.let { builder.appendPath(it) } }
            .appendPath(name)
            .build()
    }

    /**
     * Returns the uri that asks the provider at [authority] for [action] (e.g. "list") on the
     * given [params], one path segment each; null or empty params are left out.
     */
    @JvmStatic
    fun buildActionUri(authority: String, action: String, vararg params: String?): Uri {
        val builder = baseUri(authority, PATH_ACTION).appendPath(action)
        // Dropped params leave no gap: params null and fonts give /action/list/fonts, the same as
        // fonts alone.
        params.filterNot { it.isNullOrEmpty() }.forEach { builder.appendPath(it) }
        return builder.build()
    }

    private fun baseUri(authority: String, kind: String): Uri.Builder {
        return Uri.Builder()
            .scheme(ContentResolver.SCHEME_CONTENT)
            .authority(authority)
            .appendPath(kind)
    }
}
