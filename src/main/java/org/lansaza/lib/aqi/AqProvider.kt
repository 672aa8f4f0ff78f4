package org.lansaza.lib.aqi

import android.content.Context

/**
 * Fetches the air quality of a place from one [AqSource].
 */
fun interface AqProvider {
    /** Returns the air quality for the request's place; throws [AqException] when it can't. */
    @Throws(AqException::class)
    fun fetch(context: Context, request: AqUpdateRequest): AqData
}
