// Stand-in for the ad network's view helper, which no registry serves: ads show nothing.
package org.lansaza.ads

import android.view.ViewGroup

/**
 * Loads an ad into a container and releases it; this stand-in leaves the container empty.
 */
object AdsViewHelper {
    @JvmStatic
    fun loadAdsView(container: ViewGroup?) {
        container?.removeAllViews()
    }

    @JvmStatic
    fun releaseAdsView(container: ViewGroup?) {
        container?.removeAllViews()
    }
}
