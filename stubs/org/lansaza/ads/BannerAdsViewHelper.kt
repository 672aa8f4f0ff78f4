// Stand-in for the ad network's banner helper, which no registry serves: ads show nothing.
package org.lansaza.ads

import android.view.View

/**
 * Starts and stops the ads of a card; this stand-in shows none.
 */
object BannerAdsViewHelper {
    @JvmStatic
    fun startAds(view: View, options: AdsViewHelperInterface.AdsViewOptions) {
    }

    @JvmStatic
    fun stopAds(view: View) {
    }
}
