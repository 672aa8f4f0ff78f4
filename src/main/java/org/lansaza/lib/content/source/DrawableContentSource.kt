/*
 * Turns content URIs of category "icon" into Drawable objects by loading Icon instances that the
 * notification or complication broker hands out. Brokers come from the optional KContext first and
 * from the global BrokerManager otherwise. Notification lookups use the post time and wear flag
 * encoded in the path, and any failure on that path is rethrown as an IOException. A complication
 * URI yields a drawable only for the ICON type; every other request ends in an IOException naming
 * the URI.
 */
package org.lansaza.lib.content.source

import android.content.Context
import android.graphics.drawable.Drawable
import org.lansaza.lib.AppLog
import org.lansaza.lib.ContentUri
import org.lansaza.lib.KContext
import org.lansaza.lib.brokers.Broker
import org.lansaza.lib.brokers.BrokerManager
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.brokers.ComplicationBroker
import org.lansaza.lib.brokers.NotificationBroker
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.utils.MathUtils
import org.lansaza.watch.WatchComplicationType
import java.io.IOException
import java.util.Locale

/**
 * A [ContentSource] to access [Drawable] objects using parcel icons.
 */
class DrawableContentSource private constructor(uri: String, private val kContext: KContext?)
    : ContentSource<Drawable>(uri) {

    /**
     * Parsed once, so getSize and fetch both work from the same segments.
     */
    private val uri : ContentUri = ContentUri.UriBuilder(uri).build()

    // Prefers the broker of the given KContext, falls back to the global one
    private fun getBroker(context: Context, type: BrokerType): Broker {
        return kContext?.getBroker(type) ?: BrokerManager.getInstance(context).getBroker(type)
    }

    override fun getSize(context: Context): Long {
        return try {
            if ("notification" == uri.type)
                // Only notification URIs carry a size, read from the first path segment. A parse
                // failure is logged and reported as 0.
                uri.getPathSegment(0).toLong()
            else 0
        } catch (e : Exception){
            AppLog.warn(logTag, "Unable to parse uri: $this")
            0
        }
    }

    override val type: Class<Drawable>
        get() = Drawable::class.java

    override val isRemote: Boolean
        get() = false

    override fun isAvailable(context: Context): Boolean = true

    override fun hasCache(context: Context): Boolean {
        return false
    }

    @Throws(IOException::class)
    override fun fetch(context: Context, options: LoadOptions): Drawable? {
        val pathSegments = uri.androidUri.pathSegments
        val type = uri.type

        if ("notification" == type) {
            // Any failure in this block is wrapped in an IOException, including a failed broker
            // cast, too few segments or a missing icon, so callers see one exception type.
            try {
                val notificationServices = getBroker(context, BrokerType.NOTIFICATION) as NotificationBroker
                val iconType = pathSegments[2]
                var iconKey = pathSegments[3]
                // Key "s1234" means a wear icon with key "1234"; without the prefix, wearIcon is
                // false.
                val wearIcon = iconKey.startsWith("s")
                if (wearIcon) {
                    iconKey = iconKey.substring(1)
                }
                val postTime = MathUtils.toInt(iconKey)
                // "small" takes only the small icon. Any other kind tries the large icon first and
                // falls back to the small one, so a notification without a large icon still yields
                // a drawable.
                val icon = if ("small" == iconType) {
                    notificationServices.getNotificationIcon(postTime, wearIcon) ?: throw IOException("Unable to open icon for: $uri")
                } else {
                    notificationServices.getNotificationLargeIcon(postTime, wearIcon)
                            ?: notificationServices.getNotificationIcon(postTime, wearIcon)
                            ?: throw IOException("Unable to open icon for: $uri")
                }
                // The Icon is turned into a Drawable with the caller's context.
                return icon.loadDrawable(context)
            }
            catch (e: Exception) {
                throw IOException(e);
            }
        } else if ("complication" == type) {
            // Segment 2 is the numeric complication id. Segment 3 is trimmed and upper-cased
            // before matching a WatchComplicationType, and invalid values become IOExceptions.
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
            // Only ICON is served. A null icon from the broker returns null rather than throwing.
            if (complicationType == WatchComplicationType.ICON) {
                return broker.getIcon(complicationId)?.loadDrawable(context)
            }
        }
        // Reached by ids of other complication types and by unknown URI types.
        throw IOException("Unsupported parceled drawable: ${uri.name}")
    }

    class DrawableSourceFactory : SourceFactory() {

        override fun accepts(uri: String): Boolean {
            // Accepts only content URIs whose category is "icon".
            return ContentUri.isContentUri(uri) && ContentUri.UriBuilder(uri).build().category == "icon"
        }

        override fun create(uri: String, kContext: KContext?): ContentSource<*> {
            return DrawableContentSource(uri, kContext)
        }
    }
}
