/*
 * Shows one preset as a list card: bind fills the preview, a pro tag, the owning pack's title and
 * round image, and the preset's title and description, and wires the click, long-click and menu
 * callbacks. The preset's text is drawn once at bind time and again when its load finishes,
 * through the onLoaded hook that bind installs and unbind removes. Long-click and the menu button
 * open the same bottom-sheet menu, whose items call back with the preset or its pack and then
 * close the sheet.
 */
package org.lansaza.lib.loader.model

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.lansaza.lib.extensions.fadeToggle
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.loader.data.APKPresetPack
import org.lansaza.lib.loader.data.DataPack
import org.lansaza.lib.loader.data.PresetLoader
import org.lansaza.lib.loader.options.LoaderListViewStyle
import org.lansaza.lib.loader.widget.LoaderCard
import org.lansaza.lib.widget.BottomSheetMenu
import pe.R

internal class PresetEntryHolder(
    private val card: LoaderCard,
    private val onPresetEntrySelected: (PresetLoader) -> Unit,
    private val onPresetEntryDeleted: (PresetLoader) -> Unit,
    private val onPresetEntryFave: (PresetLoader) -> Unit,
    private val onPresetPackSelected: (DataPack) -> Unit,
    private val isPresetEntryFave: (PresetLoader) -> Boolean
) : EntryCardHolder<PresetLoader>(card) {

    /**
     * Clears every listener that bind set, and detaches onLoaded before dropping the entry, so a
     * load that finishes after recycling cannot rewrite text on a card that now shows another
     * preset.
     */
    override fun unbind() {
        super.unbind()
        card.setOnClickListener(null)
        card.findViewById<View>(R.id.card_entry_menu)!!.setOnClickListener(null)
        card.setOnLongClickListener(null)
        entry?.onLoaded = null
        entry = null
        card.clearState()
    }

    override fun bind(
        entry: PresetLoader,
        background: Drawable?,
        style: LoaderListViewStyle,
        standalone: Boolean
    ) {
        super.bind(entry, background, style, standalone)

        val pack = entry.pack

        card.setOnClickListener { onPresetEntrySelected(entry) }

        // The pro tag is set both ways because a recycled card may still show it from the preset
        // it last held.
        if (!pack.license.packRequiresPro) {
            card.findViewById<View>(R.id.card_pack_pro_tag)!!.visibility = View.GONE
        } else {
            card.findViewById<View>(R.id.card_pack_pro_tag)!!.visibility = View.VISIBLE
        }

        val source = entry.getSummary(card.context)
        logTag()
        loadPreview(source)

        // Both pack views are hidden only in COMPACT style; every other style shows them.
        card.findViewById<View>(R.id.card_entry_pack_title)!!.fadeToggle(
            style != LoaderListViewStyle.COMPACT
        )
        card.findViewById<View>(R.id.card_entry_pack_image)!!.fadeToggle(
            style != LoaderListViewStyle.COMPACT
        )

        card.findViewById<TextView>(R.id.card_entry_pack_title)!!.text =
            pack.getTitle(card.context)
        val packSource = pack.getSummary(card.context)
        logTag()
        // Glide applies CenterCrop and then CircleCrop, so the pack summary image is cropped to
        // fill the view before it is cut to a circle.
        Glide.with(card.findViewById<View>(R.id.card_entry_pack_image)!!)
            .load(packSource)
            .transform(
                MultiTransformation(
                    CenterCrop(),
                    CircleCrop()
                )
            )
            .into(card.findViewById<ImageView>(R.id.card_entry_pack_image)!!)

        card.findViewById<View>(R.id.card_entry_menu)!!
            .setOnClickListener { showEntryMenu(entry) }
        // Returning true consumes the long press, so it does not also fire the click that selects
        // the preset.
        card.setOnLongClickListener {
            showEntryMenu(entry)
            true
        }

        bindEntryText(entry, style)

        // The hook is set before startLoad so that a load which finishes during that call still
        // redraws the text with the same style.
        entry.onLoaded = { bindEntryText(entry, style) }
        entry.startLoad(card.context.applicationContext)

    }

    private fun bindEntryText(entry: PresetLoader, style: LoaderListViewStyle) {
        card.findViewById<TextView>(R.id.card_entry_title)!!.text =
            entry.getTitle(card.context)
        card.findViewById<TextView>(R.id.card_entry_description)!!.text =
            entry.getDescription(card.context)
        // The description shows only when the style is not COMPACT and the text just set is
        // non-empty, and a null text counts as empty; for example, a non-compact style with an
        // empty description still hides it.
        val showDescriptionText = style != LoaderListViewStyle.COMPACT
                && card.findViewById<TextView>(R.id.card_entry_description)!!.text?.isNotEmpty() ?: false
        card.findViewById<View>(R.id.card_entry_description)!!
            .fadeToggle(showDescriptionText)
    }

    @SuppressLint("InflateParams")
    private fun showEntryMenu(
        entry: PresetLoader
    ) {
        val dialog = BottomSheetDialog(card.context)
        val inflater = LayoutInflater.from(card.context)
        val menuView = inflater.inflate(
            R.layout.k_loader_bottomsheet,
            null
        ) as BottomSheetMenu
        menuView.setTitle(entry.getTitle(card.context))
        val pack = entry.pack
        menuView.setSubTitle(pack.getTitle(card.context))

        // The favourite item's label flips with isPresetEntryFave, but both labels trigger the
        // same onPresetEntryFave callback.
        menuView.addItem(
            BottomSheetMenu.BottomSheetMenuItemAction(
                R.drawable.ic_favourites,
                if (!isPresetEntryFave(entry)) {
                    R.string.action_add_to_faves
                } else {
                    R.string.action_remote_from_faves
                }
            ) {
                onPresetEntryFave(entry)
                dialog.dismiss()
            }
        )

        menuView.addItem(
            BottomSheetMenu.BottomSheetMenuItemAction(
                R.drawable.ic_action_expand,
                R.string.loader_action_pack_view
            ) {
                onPresetPackSelected(pack)
                dialog.dismiss()
            }
        )

        // The app's own bundled pack cannot be deleted or uninstalled
        val isOurs = when (val apkPack = pack as? APKPresetPack) {
            null -> false
            else -> apkPack.packageName == card.context.packageName
        }
        // Packs that are not APKPresetPack always get this item, and APK packs get it only when
        // their package differs from the app's.
        if (!isOurs) {
            menuView.addItem(
                BottomSheetMenu.BottomSheetMenuItemAction(
                    R.drawable.ic_action_delete,
                    if (pack is APKPresetPack) {
                        R.string.loader_action_pack_uninstall
                    } else {
                        R.string.loader_action_preset_delete
                    }
                ) {
                    onPresetEntryDeleted(entry)
                    dialog.dismiss()
                }
            )
        }

        dialog.setContentView(menuView)

        dialog.show()
    }
}
