/*
 * Card holder that attaches an ad view to the card's ad container when shown, and releases it from
 * that container when the holder is recycled.
 */
package org.lansaza.lib.loader.model

import android.widget.FrameLayout
import org.lansaza.ads.AdsViewHelper
import org.lansaza.lib.loader.data.PlaceholderEntry
import org.lansaza.lib.loader.widget.LoaderCard

class AdsCardHolder (private val card: LoaderCard) : PresetViewHolder<LoaderCard>(card) {

    override fun recycle() {
        AdsViewHelper.releaseAdsView(card.findViewById<FrameLayout>(resources.R.id.card_ads_container)!!)
    }

    fun showAds(entry: PlaceholderEntry) {
        AdsViewHelper.loadAdsView(card.findViewById<FrameLayout>(resources.R.id.card_ads_container)!!)
    }
}
