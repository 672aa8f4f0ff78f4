/*
 * Wraps a res URI whose authority is a package name and whose last path segment is a raw resource
 * ID, and opens that resource from the package. create builds such a URI, parse accepts any
 * string, and isResourceUri checks only the scheme. Equality and hashing follow the wrapped Uri.
 */
package org.lansaza.lib.loader.data

import android.content.Context
import android.net.Uri
import java.io.IOException
import java.io.InputStream

class PackageResourceUri private constructor(val uri: Uri) {
    /**
     * Throws on first access if the URI has no authority.
     */
    private val authorityLazy = lazy { uri.authority!! }

    private val resIdLazy = lazy {
        // For example, path "/2131" gives 2131, while a missing path or "/abc" gives 0.
        uri.path?.substringAfterLast("/")?.toIntOrNull() ?: 0
    }

    val authority get() = authorityLazy.value

    val resId get() = resIdLazy.value

    fun openStream(context: Context): InputStream {
        val packageManager = context.packageManager
        // Zero stands for an ID that could not be parsed, so the call fails before any package
        // lookup.
        if (resId == 0) {
            throw IOException("invalid resource ID")
        }
        // The package named by the authority must be installed, or the package manager throws.
        val resources = packageManager.getResourcesForApplication(authority)
        return resources.openRawResource(resId)
    }

    override fun equals(other: Any?): Boolean {
        return (other as? PackageResourceUri)?.uri == uri
    }

    override fun hashCode(): Int {
        return uri.hashCode()
    }

    override fun toString(): String {
        return uri.toString()
    }

    companion object {

        private const val SCHEME = "res"

        fun create(pkg: String, resId: Int): PackageResourceUri {
            val uri = Uri.Builder()
                .scheme(SCHEME)
                .authority(pkg)
                .path(resId.toString())
                .build()

            return PackageResourceUri(uri)
        }

        fun parse(uri: String): PackageResourceUri {
            return PackageResourceUri(Uri.parse(uri))
        }

        fun isResourceUri(uri: String?): Boolean {
            // Any exception from parsing, such as with null input, yields false.
            return try {
                Uri.parse(uri).scheme == SCHEME
            } catch (e: Exception) {
                false
            }
        }
    }
}
