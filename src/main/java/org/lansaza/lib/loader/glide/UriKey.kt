/*
 * Glide cache key whose disk-cache bytes, equality and string form all come from the URI's string.
 */
package org.lansaza.lib.loader.glide

import android.net.Uri
import com.bumptech.glide.load.Key
import java.security.MessageDigest

class UriKey(private val uri: Uri) : Key {
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(this.toString().toByteArray(Key.CHARSET))
    }

    override fun equals(other: Any?): Boolean {
        // Compares string forms, so equality follows the URI text rather than the type of the
        // other object.
        return other?.toString() == this.toString()
    }

    override fun hashCode(): Int {
        return uri.hashCode()
    }

    override fun toString(): String {
        return uri.toString()
    }
}
