package org.lansaza.lib.loader.data

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import java.io.IOException
import java.io.InputStream

/**
 * An UriStream that leads to a raw resource in a package
 */
class ResStreamUri private constructor(val uri: Uri) {

    val pkg: String by lazy {
        // Throws if the URI has no authority, because of the non-null assertion.
        uri.authority!!
    }

    val resId: Int by lazy {
        uri.path?.substringAfterLast("/")?.toIntOrNull() ?: 0
    }

    @Suppress("RedundantVisibilityModifier")
    @Throws(IOException::class, PackageManager.NameNotFoundException::class)
    public fun openStream(context: Context): InputStream {
        val packageManager = context.packageManager
        // A zero id fails with IOException before any package lookup. An uninstalled package makes
        // getResourcesForApplication throw NameNotFoundException.
        return if (resId == 0) {
            throw IOException("invalid resource ID")
        } else {
            val res = packageManager.getResourcesForApplication(pkg)
            res.openRawResource(resId)
        }
    }

    override fun equals(other: Any?): Boolean {
        return other is ResStreamUri && other.uri == uri
    }

    override fun hashCode(): Int {
        return uri.hashCode()
    }

    override fun toString(): String {
        return uri.toString()
    }

    companion object Factory{

        private const val SCHEME = "res"

        @Suppress("RedundantVisibilityModifier", "unused")
        public fun fromResId(pkg: String, resId: Int): ResStreamUri {
            val uri = Uri.Builder()
                .scheme(SCHEME)
                .authority(pkg)
                .path(resId.toString())
                .build()
            return ResStreamUri(uri)
        }

        @Suppress("RedundantVisibilityModifier", "unused")
        public fun parse(uri: String): ResStreamUri {
            return ResStreamUri(Uri.parse(uri))
        }

        @Suppress("RedundantVisibilityModifier", "unused")
        public fun isResScheme(uri: String?): Boolean {
            // Any exception raised while parsing is swallowed and reported as false.
            return try {
                Uri.parse(uri).scheme == SCHEME
            } catch (e: Exception) {
                false
            }
        }
    }
}
