package org.lansaza.storage.providers

import android.content.Context
import android.net.Uri
import java.io.IOException
import java.io.InputStream

/**
 * Each provider serves the URI schemes it accepts in supports; callers pick one by asking supports
 * first.
 */
abstract class BaseStreamProvider {

    @Throws(IOException::class)
    abstract suspend fun openStream(context: Context, uri: Uri): Result<InputStream>

    abstract fun supports(uri: Uri): Boolean

    /**
     * Default does nothing, for providers with no download in flight to stop.
     */
    open suspend fun cancelDownload(context: Context, uri: Uri) { }
}
