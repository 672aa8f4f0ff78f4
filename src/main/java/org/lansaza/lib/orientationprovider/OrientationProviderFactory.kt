/*
 * Creates an OrientationProvider that reports to the given callback.
 */
package org.lansaza.lib.orientationprovider

import android.content.Context

interface OrientationProviderFactory {
    fun createProvider(context: Context, callback: OrientationCallback): OrientationProvider
}
