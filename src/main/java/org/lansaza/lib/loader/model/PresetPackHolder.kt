/*
 * Binds a DataPack into a LoaderCard: title, entry count, a pro or price tag, a free tag, a
 * description and a preview image loaded through Glide. A tap on the card calls packClickCallback
 * with the pack, and unbind removes that listener. For a FeaturedItem pack, the loaded bitmap's
 * dominant colour is laid over the content view as a translucent background.
 */
package org.lansaza.lib.loader.model

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageView
import android.widget.TextView
import androidx.palette.graphics.Palette
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import org.lansaza.lib.extensions.fadeToggle
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.loader.data.DataPack
import org.lansaza.lib.loader.data.FeaturedItem
import org.lansaza.lib.loader.glide.loadWithCallback
import org.lansaza.lib.loader.widget.LoaderCard
import pe.R

class PresetPackHolder(
    private val card: LoaderCard
) : PresetViewHolder<LoaderCard>(card) {

    override fun unbind() {
        super.unbind()
        card.setOnClickListener(null)
    }

    fun bind(
        pack: DataPack,
        packClickCallback: (DataPack) -> Unit
    ) {
        card.setOnClickListener {
            packClickCallback(pack)
        }

        card.findViewById<TextView>(R.id.card_pack_title)!!.text = pack.getTitle(card.context)
        // The count is hidden for FeaturedItem packs.
        card.findViewById<View>(R.id.card_pack_entry_count)!!.fadeToggle(pack !is FeaturedItem)
        card.findViewById<TextView>(R.id.card_pack_entry_count)!!.text = pack.items.size.toString()

        with(card.findViewById<TextView>(R.id.card_pack_pro_tag)!!) {
            // The first matching case wins. A pro-only pack for a non-pro user shows the
            // uppercased pro label even when it also has a price. Otherwise a price above 0 shows
            // as, for example, "3$" for packPrice 3. Otherwise the empty tag hides the view.
            val proTag = when {
                !pack.license.isUserPro && pack.license.packRequiresPro -> card.context.getString(R.string.loader_item_pro).uppercase()
                pack.license.packPrice > 0 -> "${pack.license.packPrice}$"
                else -> ""
            }
            visibility = if (proTag.isNotEmpty()) VISIBLE else GONE
            text = proTag
        }

        with(card.findViewById<TextView>(R.id.card_pack_free_tag)!!) {
            val freeTag = when {
                // The free tag needs a non-pro user, a FeaturedItem, and a pack that does not
                // require pro.
                !pack.license.isUserPro && pack is FeaturedItem && !pack.license.packRequiresPro -> card.context.getString(R.string.loader_item_free).uppercase()
                else -> ""
            }
            visibility = if (freeTag.isNotEmpty()) VISIBLE else GONE
            text = freeTag
        }

        with(card.findViewById<TextView>(R.id.card_pack_desc)!!) {
            // The name is preferred; the description is used only when the name is empty.
            text = pack.getName(card.context).ifEmpty {
                pack.getDescription(card.context)
            }
            card.findViewById<View>(R.id.card_pack_desc)!!.fadeToggle(!text.isNullOrEmpty())
        }

        // The value from getSummary is the model Glide loads as the preview image.
        val previewUrl = pack.getSummary(card.context)
        logTag()
        val request = Glide.with(card)
            .load(previewUrl)
            .apply(RequestOptions.centerCropTransform())
        request.loadWithCallback { drawable ->
            card.findViewById<ImageView>(R.id.card_pack_image)!!.setImageDrawable(drawable)
            (drawable as BitmapDrawable).bitmap?.let {
                // Palette colouring happens only for FeaturedItem packs with a non-null bitmap.
                if (pack is FeaturedItem) {
                    // Palette.generate with a listener works asynchronously, so the overlay is set
                    // later in the callback; a null palette leaves the background unchanged.
                    Palette.from(it).generate { palette ->
                        if (palette != null) {
                            val contentView = card.findViewById<View>(R.id.card_content)!!
                            // getDominantColor(0) returns 0, fully transparent, when no dominant
                            // swatch is found.
                            val overlay = LayerDrawable(arrayOf(ColorDrawable(palette.getDominantColor(0))))
                            // An alpha of 125 out of 255 makes the colour layer roughly half
                            // opaque.
                            overlay.alpha = 125
                            contentView.background = overlay
                        }
                    }
                }
            }
        }
    }
}
