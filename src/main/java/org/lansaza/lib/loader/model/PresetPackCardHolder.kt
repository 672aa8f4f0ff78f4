/*
 * Fills a LoaderCard with one preset pack and sets the card's click action to pass that pack to a
 * callback. The card shows a title, an entry count and a price or pro chip, which only apply to
 * non-featured packs, plus a free chip, a description and a circle-cropped icon loaded through
 * Glide. For featured packs, colors taken from the loaded icon tint the card content in the
 * background. Calling unbind clears the click listener when the card is detached.
 */
package org.lansaza.lib.loader.model

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.palette.graphics.Palette
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import fc.R
import java.util.Locale
import org.lansaza.lib.extensions.fadeVisibility
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.loader.data.FeaturedPresetPack
import org.lansaza.lib.loader.data.PresetPack
import org.lansaza.lib.loader.glide.PackImageLoader
import org.lansaza.lib.loader.widget.LoaderCard

class PresetPackCardHolder(private val card: LoaderCard)
    : LoaderViewHolder<LoaderCard>(card) {

    /**
     * Clears the listener because the lambda set in bind holds a reference to the bound pack.
     */
    override fun unbind() {
        super.unbind()
        card.setOnClickListener(null)
    }

    fun bind(pack: PresetPack, showDetails: Boolean = false, packClickCallback: ((PresetPack) -> Unit)) {
        // Each bind replaces the previous listener, so a reused card always reports its newest
        // pack.
        card.setOnClickListener { packClickCallback(pack) }

        val title = card.findViewById<AppCompatTextView>(R.id.card_pack_title)
        title.text = pack.getSubtitle(card.context)

        val entryCount = card.findViewById<MaterialButton>(R.id.card_pack_entry_count)
        // Featured packs hide the entry count with a fade, while other packs show how many entries
        // they have.
        entryCount.fadeVisibility(pack !is FeaturedPresetPack)
        card.findViewById<MaterialButton>(R.id.card_pack_entry_count).text = pack.getEntries().size.toString()

        val proTag = card.findViewById<Chip>(R.id.card_pack_pro_tag)
        val state = pack.getState()
        // An uninstalled pro pack shows the uppercased pro label. Otherwise a positive price shows
        // as, for example, "3$" for a price of 3. An empty string hides the chip.
        var proText = when {
            !state.isInstalled && state.isPro -> card.context.getString(R.string.loader_item_pro).uppercase(Locale.getDefault())
            state.price > 0 -> "${state.price}$"
            else -> ""
        }
        card.findViewById<Chip>(R.id.card_pack_pro_tag).visibility = if (proText.isNotEmpty()) View.VISIBLE else View.GONE
        proTag.text = proText

        val freeTag = card.findViewById<Chip>(R.id.card_pack_free_tag)
        // The free chip appears only on featured packs that are neither installed nor pro.
        val freeText = if (!state.isInstalled && pack is FeaturedPresetPack && !state.isPro) {
            card.context.getString(R.string.loader_item_free).uppercase(Locale.getDefault())
        } else {
            ""
        }
        card.findViewById<Chip>(R.id.card_pack_free_tag).visibility = if (freeText.isNotEmpty()) View.VISIBLE else View.GONE
        freeTag.text = freeText

        var desc = card.findViewById<TextView>(R.id.card_pack_desc)
        var packDesc = pack.getDescription(card.context)
        if (packDesc.isEmpty()) {
            packDesc = pack.getDescription(card.context)
        }
        desc.text = packDesc
        // The description fades out when its text is empty.
        desc.fadeVisibility(!desc.text.isNullOrEmpty())

        var url = pack.getIconUrl(card.context)
        logTag()
        val request = Glide
                .with(card)
                .load(url)
                .apply(RequestOptions.circleCropTransform())
        // The callback receives the loaded drawable. Palette generation runs asynchronously and
        // only for featured packs.
        PackImageLoader.load(request) {
            card.findViewById<AppCompatImageView>(R.id.card_pack_image).setImageDrawable(it)
            val bitmap = (it as BitmapDrawable).bitmap
            if (bitmap != null && pack is FeaturedPresetPack) {
                Palette.from(bitmap).generate {
                    applyPalette(it)
                }
            }
        }

    }

    // Tints the card content with a translucent color taken from the pack image
    private fun applyPalette(palette: Palette?) {
        if (palette != null) {
            val container = card.findViewById<ConstraintLayout>(R.id.card_content)
            // The 0 fallback is used when the palette finds no dominant color.
            val left = ColorDrawable(palette.getDominantColor(0))
            val background = LayerDrawable(arrayOf(left))
            // An alpha of 125 out of 255 makes the tint roughly half transparent.
            background.alpha = 125
            container.background = background
        }
    }

}
