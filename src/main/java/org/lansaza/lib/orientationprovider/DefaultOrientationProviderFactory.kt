/*
 * Always creates a new FusedOrientationProvider for the given context and callback.
 */
package org.lansaza.lib.orientationprovider

import android.content.Context

object DefaultOrientationProviderFactory : OrientationProviderFactory {
    override fun createProvider(context: Context, callback: OrientationCallback): OrientationProvider {
        return FusedOrientationProvider(context, callback)
    }
}
