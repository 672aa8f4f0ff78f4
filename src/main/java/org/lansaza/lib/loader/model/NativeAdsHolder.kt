/*
 * Binds a list card that shows a native loader ad. Binding wires the card's remove-ads button to
 * the callback and starts banner-helper ads for the slot's index, and unbinding stops those ads on
 * the same card.
 */
package org.lansaza.lib.loader.model

import android.view.View
import org.lansaza.ads.AdsViewHelperInterface
import org.lansaza.ads.BannerAdsViewHelper
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.loader.data.AdSlot
import org.lansaza.lib.loader.widget.LoaderCard
import pe.R

internal class NativeAdsHolder(
    private val card: LoaderCard,
    private val onRemoveAdsClick: () -> Unit
) : PresetViewHolder<LoaderCard>(card) {

    private var recycled = false

    override fun unbind() {
        recycled = true
        BannerAdsViewHelper.stopAds(card)
    }

    fun bind(entry: AdSlot) {
        logTag()
        // The !! assumes the card's layout has the remove-ads view, so binding throws if it is
        // missing.
        card.findViewById<View>(R.id.ad_remove_ads)!!
            .setOnClickListener { onRemoveAdsClick() }
        BannerAdsViewHelper.startAds(
            card,
            AdsViewHelperInterface.AdsViewOptions(
                AdsViewHelperInterface.AdsViewType.NATIVE_LOADER,
                entry.adIndex
            )
        )
    }

}
