/*
 * Turns content URIs of category "bitmap" into Bitmap objects by reading the URI type and its path
 * segments and asking the matching broker. The factory accepts these URIs and builds a source that
 * may carry a KContext, whose brokers take precedence over the global BrokerManager ones.
 * Notification, music and complication URIs are served. Any other type, or a notification icon
 * kind other than "large", ends in an IOException. No local cache is kept and the source reports
 * itself as not remote.
 */
package org.lansaza.lib.content.source

import android.content.Context
import android.graphics.Bitmap
import org.lansaza.lib.AppLog
import org.lansaza.lib.ContentUri
import org.lansaza.lib.KContext
import org.lansaza.lib.brokers.Broker
import org.lansaza.lib.brokers.BrokerManager
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.brokers.ComplicationBroker
import org.lansaza.lib.brokers.MusicBroker
import org.lansaza.lib.brokers.NotificationBroker
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.utils.MathUtils
import org.lansaza.watch.WatchComplicationType
import java.io.IOException
import java.util.Locale

/**
 * A [ContentSource] to access [Bitmap] objects.
 */
class BitmapContentSource private constructor(uri: String, private val kContext: KContext?)
    : ContentSource<Bitmap>(uri) {

    /**
     * Parsed once at construction, so every later call reads the same type and path segments.
     */
    private val uri : ContentUri = ContentUri.UriBuilder(uri).build()

    // Prefers the broker of the given KContext, falls back to the global one
    private fun getBroker(context: Context, type: BrokerType): Broker {
        return kContext?.getBroker(type) ?: BrokerManager.getInstance(context).getBroker(type)
    }

    override fun getSize(context: Context): Long {
        return try {
            if ("notification" == uri.type)
                // For notification URIs the first path segment is read as the size. A missing or
                // non-numeric segment throws, and the catch turns that into 0 after a warning.
                // Every other type reports 0.
                uri.getPathSegment(0).toLong()
            else 0
        } catch (e : Exception){
            AppLog.warn(logTag, "Unable to parse uri: $this")
            0
        }
    }

    override val type: Class<Bitmap>
        get() = Bitmap::class.java

    override val isRemote: Boolean
        get() = false

    override fun isAvailable(context: Context): Boolean = true

    override fun hasCache(context: Context): Boolean {
        return false
    }

    @Throws(IOException::class)
    override fun fetch(context: Context, options: LoadOptions): Bitmap? {
        val pathSegments = uri.androidUri.pathSegments
        val type = uri.type

        if ("notification" == type) {
            // Needs at least four segments: index 2 is the icon kind and index 3 is the key.
            val iconType = pathSegments[2]
            var iconKey = pathSegments[3]
            // A leading "s" marks a wear icon and is stripped. For example, "s1234" gives wearIcon
            // true and passes "1234" to MathUtils.toInt, while "1234" gives wearIcon false with
            // the same string.
            val wearIcon = iconKey.startsWith("s")
            if (wearIcon) {
                iconKey = iconKey.substring(1)
            }
            val postTime = MathUtils.toInt(iconKey)
            // Only the large bitmap is served here; other icon kinds fall through to the exception
            // at the end.
            if ("large" == iconType) {
                return (getBroker(context, BrokerType.NOTIFICATION) as NotificationBroker)
                    .getNotificationBitmap(postTime, wearIcon)
            }
        } else if ("music" == type) {
            // Returns the broker's current cover art whatever the remaining path segments hold.
            return (getBroker(context, BrokerType.MUSIC) as MusicBroker).coverArt
        } else if ("complication" == type) {
            // Segment 2 must parse as an Int. Segment 3 is trimmed and upper-cased with the root
            // locale before the enum lookup, so " limg " selects LIMG. An unknown name becomes an
            // IOException rather than an IllegalArgumentException.
            val complicationId = pathSegments?.getOrNull(2)?.toIntOrNull() ?: throw IOException("Invalid complication ID: $uri")
            val complicationType: WatchComplicationType = pathSegments.getOrNull(3)
                ?.trim()
                ?.uppercase(Locale.ROOT)
                ?.let {
                    try {
                        WatchComplicationType.valueOf(it)
                    } catch (e: IllegalArgumentException) {
                        null
                    }
                } ?: throw IOException("Invalid complication Type: $uri")

            val broker = getBroker(context, BrokerType.COMPLICATION) as ComplicationBroker
            // Valid complication types other than SIMG and LIMG fall through to the unsupported
            // exception.
            if (complicationType == WatchComplicationType.SIMG) {
                return broker.getSmallBitmap(complicationId)
            } else if (complicationType == WatchComplicationType.LIMG) {
                return broker.getLargeBitmap(complicationId)
            }

        }
        throw IOException("Unsupported parceled bitmap: $uri")
    }

    class BitmapSourceFactory : SourceFactory() {

        override fun accepts(uri: String): Boolean {
            // Builds a full ContentUri only to compare its category with "bitmap".
            return ContentUri.isContentUri(uri) && ContentUri.UriBuilder(uri).build().category == "bitmap"
        }

        override fun create(uri: String, kContext: KContext?): ContentSource<*> {
            return BitmapContentSource(uri, kContext)
        }
    }
}
