/*
 * Binds a PresetEntry to a LoaderCard, filling in the title, description, pack title and icon, and
 * a pro tag, and wiring a tap and a long-press or menu button to callbacks supplied by the owner.
 * bind first sets the title and description from what the entry has now. It then registers
 * onMetaDataLoaded so the same text is rebound once fetchMetaData finishes. unbind must run before
 * the card is reused: it drops the listeners and that callback, so a late metadata result or click
 * from an old entry cannot reach a card now showing another.
 */
package org.lansaza.lib.loader.model

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import fc.R
import org.lansaza.lib.extensions.setVisible
import org.lansaza.lib.loader.data.APKPresetPack
import org.lansaza.lib.loader.data.PresetEntry
import org.lansaza.lib.loader.data.PresetPack
import org.lansaza.lib.loader.options.LoaderListViewStyle
import org.lansaza.lib.loader.widget.LoaderCard
import org.lansaza.lib.widget.BottomSheetMenu
import org.lansaza.lib.widget.BottomSheetMenu.BottomSheetMenuItemAction

class PresetEntryCardHolder(
    private val card: LoaderCard,
    private val onPresetEntrySelected: (PresetEntry) -> Unit,
    private val onPresetEntryDeleted: (PresetEntry) -> Unit,
    private val onPresetEntryFave: (PresetEntry) -> Unit,
    private val onPresetPackSelected: (PresetPack) -> Unit,
    private val isPresetEntryFave: (PresetEntry) -> Boolean
) : LoaderCardHolder<PresetEntry>(card) {

    private fun bindTitleAndDescription(
        entry: PresetEntry,
        style: LoaderListViewStyle
    ) {
        card.findViewById<AppCompatTextView>(R.id.card_entry_title).text =
            entry.getTitle(card.context)
        card.findViewById<AppCompatTextView>(R.id.card_entry_description).text =
            entry.getDescription(card.context)
        // The description is shown only outside COMPACT style and only when the text just assigned
        // is non-empty, so a null or "" description collapses its row instead of leaving a blank
        // gap.
        card.findViewById<AppCompatTextView>(R.id.card_entry_description)
            .setVisible(
                style != LoaderListViewStyle.COMPACT && !card.findViewById<AppCompatTextView>(
                    R.id.card_entry_description
                ).text.isNullOrEmpty()
            )
    }

    /**
     * Inflating with a null parent is intended here; setContentView below supplies the sheet's
     * parent.
     */
    @SuppressLint("InflateParams")
    private fun showBottomSheetMenu(entry: PresetEntry) {
        val dialog = BottomSheetDialog(card.context)
        val sheet =
            LayoutInflater.from(card.context).inflate(R.layout.k_loader_bottomsheet, null) as
                    BottomSheetMenu
        sheet.setTitle(entry.getTitle(card.context))
        sheet.setSubTitle(entry.pack.getTitle(card.context))
        sheet.addItem(
            BottomSheetMenuItemAction(
                R.drawable.ic_favourites,
                if (!isPresetEntryFave(entry)) {
                    R.string.action_add_to_faves
                } else {
                    R.string.action_remote_from_faves
                },
                action = {
                    onPresetEntryFave(entry)
                    dialog.dismiss()
                }))
        // Each action calls its callback and then dismisses the dialog, so the sheet never stays
        // open after a choice.
        sheet.addItem(
            BottomSheetMenuItemAction(R.drawable.ic_action_expand, R.string.loader_action_pack_view,
                action = {
                    onPresetPackSelected(entry.pack)
                    dialog.dismiss()
                }))
        // The delete item is hidden only when the pack is an APKPresetPack whose packageName
        // equals this app's own package. For any other pack the safe cast yields null, which never
        // equals the package name, so the item is shown.
        if ((entry.pack as? APKPresetPack)?.packageName != card.context.packageName) {
            sheet.addItem(
                BottomSheetMenuItemAction(R.drawable.ic_action_delete,
                    if (entry.pack is APKPresetPack) {
                        R.string.loader_action_pack_uninstall
                    } else {
                        R.string.loader_action_preset_delete
                    }, action = {
                        onPresetEntryDeleted(entry)
                        dialog.dismiss()
                    })
            )
        }
        dialog.setContentView(sheet)
        dialog.show()
    }

    override fun unbind() {
        super.unbind()
        card.setOnClickListener(null)
        card.findViewById<MaterialButton>(R.id.card_entry_menu).setOnClickListener(null)
        card.setOnLongClickListener(null)
        // Detaching the callback before dropping entry stops a pending metadata load from
        // rebinding this recycled card with the old entry's text.
        entry?.onMetaDataLoaded = null
        entry = null
        card.clear()
    }

    override fun bind(
        entry: PresetEntry,
        background: Drawable?,
        style: LoaderListViewStyle,
        standalone: Boolean
    ) {
        super.bind(entry, background, style, standalone)

        val pack = entry.pack
        card.setOnClickListener { onPresetEntrySelected(entry) }
        // The pro chip shows only when the license is both not free and pro; every other mix hides
        // it.
        if (!pack.license.isFree && pack.license.isPro) {
            card.findViewById<Chip>(R.id.card_pack_pro_tag).visibility = View.VISIBLE
        } else {
            card.findViewById<Chip>(R.id.card_pack_pro_tag).visibility = View.GONE
        }
        loadImage(entry.getIconUrl(card.context))

        card.findViewById<AppCompatTextView>(R.id.card_entry_pack_title)
            .setVisible(style != LoaderListViewStyle.COMPACT)
        card.findViewById<AppCompatImageView>(R.id.card_entry_pack_image)
            .setVisible(style != LoaderListViewStyle.COMPACT)

        card.findViewById<AppCompatTextView>(R.id.card_entry_pack_title).text =
            pack.getTitle(card.context)
        // Center-cropping before the circle crop gives non-square icons a round image that fills
        // the frame.
        Glide.with(card.findViewById<AppCompatImageView>(R.id.card_entry_pack_image))
            .load(pack.getIconUrl(card.context))
            .transform(MultiTransformation(CenterCrop(), CircleCrop()))
            .into(card.findViewById<AppCompatImageView>(R.id.card_entry_pack_image))

        card.findViewById<MaterialButton>(R.id.card_entry_menu).setOnClickListener {
            showBottomSheetMenu(entry)
        }

        // Returning true consumes the long press, so it opens only the menu.
        card.setOnLongClickListener {
            showBottomSheetMenu(entry)
            true
        }

        bindTitleAndDescription(entry, style)

        // The callback is set before fetchMetaData is called, so a result delivered at any point
        // after that call still updates the card.
        entry.onMetaDataLoaded = {
            bindTitleAndDescription(entry, style)
        }

        entry.fetchMetaData(card.context.applicationContext)

    }
}
