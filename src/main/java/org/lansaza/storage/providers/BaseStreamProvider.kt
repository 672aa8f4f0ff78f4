package org.lansaza.storage.providers

import android.content.Context
import android.net.Uri
import java.io.IOException
import java.io.InputStream

/**
 * Each provider serves the URI schemes it accepts in supports; callers pick one by asking supports
 * first. A provider overrides openStream or openInputStream, and supports or canHandle: each
 * of a pair defaults to the other.
 */
abstract class BaseStreamProvider {

    @Throws(IOException::class)
    open suspend fun openStream(context: Context, uri: Uri): Result<InputStream> = openInputStream(context, uri)

    open fun supports(uri: Uri): Boolean = canHandle(uri)

    /**
     * Default does nothing, for providers with no download in flight to stop.
     */
    open suspend fun cancelDownload(context: Context, uri: Uri) { }

    /** Opens the uri, as [openStream] does. */
    @Throws(IOException::class)
    open suspend fun openInputStream(context: Context, uri: Uri): Result<InputStream> = openStream(context, uri)

    /** True when this provider serves the uri, as [supports] says. */
    open fun canHandle(uri: Uri): Boolean = supports(uri)

    /** Stops a download of the uri in flight, as [cancelDownload] does. */
    open suspend fun cancel(context: Context, uri: Uri) = cancelDownload(context, uri)
}
