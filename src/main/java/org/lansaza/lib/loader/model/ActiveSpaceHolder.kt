/*
 * Binds an ActiveSpaceEntry into a LoaderCard and wires its callbacks: a tap on the card selects
 * the entry, the edit and load views edit or load it, and the delete view deletes the space. bind
 * runs the EntryCardHolder base binding first, then decides which parts show. Unconfigured entries
 * get a configure prompt and a plain window-colour background with a minimum height. Configured
 * entries get the image, the variant's preview ratio and a preview load. unbind drops the card,
 * edit and load listeners and calls clearState before the card is reused.
 */
package org.lansaza.lib.loader.model

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import org.lansaza.lib.extensions.dpToPx
import org.lansaza.lib.extensions.fadeToggle
import org.lansaza.lib.extensions.getColorAttr
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.loader.data.ActiveSpaceEntry
import org.lansaza.lib.loader.options.LoaderListViewStyle
import org.lansaza.lib.loader.widget.LoaderCard
import pe.R

class ActiveSpaceHolder(
    private val card: LoaderCard,
    private val onEntrySelected: (ActiveSpaceEntry) -> Unit,
    private val onEntryEdit: (ActiveSpaceEntry) -> Unit,
    private val onEntryLoad: (ActiveSpaceEntry) -> Unit,
    private val onDeleteSpace: (ActiveSpaceEntry) -> Unit
) : EntryCardHolder<ActiveSpaceEntry>(card) {

    override fun unbind() {
        super.unbind()
        card.setOnClickListener(null)
        card.findViewById<View>(R.id.card_entry_edit)!!.setOnClickListener(null)
        card.findViewById<View>(R.id.card_entry_load)!!.setOnClickListener(null)
        card.clearState()
    }

    override fun bind(
        entry: ActiveSpaceEntry,
        background: Drawable?,
        style: LoaderListViewStyle,
        standalone: Boolean
    ) {
        super.bind(entry, background, style, standalone)
        val context = card.context
        val windowBackground = context.getColorAttr(android.R.attr.windowBackground)
        // The pro tag and menu are always hidden for a space, as are the pack title and image
        // further down, while edit and load are made visible; card_entry_buttons is then toggled
        // as a group.
        card.findViewById<View>(R.id.card_pack_pro_tag)!!.visibility = GONE
        card.findViewById<View>(R.id.card_entry_menu)!!.visibility = GONE
        card.findViewById<View>(R.id.card_entry_edit)!!.visibility = VISIBLE
        card.findViewById<View>(R.id.card_entry_load)!!.visibility = VISIBLE
        // The button group shows only outside COMPACT style, for a configured entry, and when the
        // card is not standalone.
        card.findViewById<View>(R.id.card_entry_buttons)!!.fadeToggle(
            style != LoaderListViewStyle.COMPACT
                    && entry.configured && !standalone
        )
        card.findViewById<AppCompatTextView>(R.id.card_entry_title)!!.text = entry.title
        card.findViewById<AppCompatTextView>(R.id.card_entry_description)!!.apply {
            this.text = entry.description
            // Runs after the text is set, so the description is hidden in COMPACT style or when
            // the description is null or empty.
            fadeToggle(
                style != LoaderListViewStyle.COMPACT
                        && !this.text.isNullOrEmpty()
            )
        }
        // The configure prompt and the image are opposites: exactly one of them follows
        // entry.configured.
        card.findViewById<View>(R.id.card_entry_configure)!!
            .fadeToggle(!entry.configured)
        card.findViewById<View>(R.id.card_entry_configure_text)!!.apply {
            fadeToggle(
                style != LoaderListViewStyle.COMPACT
            )
        }
        card.findViewById<View>(R.id.card_entry_image)!!.fadeToggle(entry.configured)

        (card.findViewById<View>(R.id.card_entry_background)!!.layoutParams as? ConstraintLayout.LayoutParams)?.let { layout ->
            if (!entry.configured) {
                // Dropping the ratio and setting a 128dp floor gives the placeholder a fixed
                // minimum height instead of preview proportions.
                layout.dimensionRatio = null
                layout.matchConstraintMinHeight = 128.dpToPx.toInt()
                card.findViewById<View>(R.id.card_entry_background)!!.background =
                    ColorDrawable(windowBackground)
            } else {
                logTag()
                // Setting the minimum height back to 0 undoes the placeholder floor a reused card
                // may still carry.
                layout.dimensionRatio = entry.variant.previewEntryRatio
                layout.matchConstraintMinHeight = 0

                // When previewUri is null, no preview is loaded and the background keeps whatever
                // it had.
                entry.previewUri?.toString()?.let {
                    loadPreview(it)
                }
            }
        }
        card.findViewById<View>(R.id.card_entry_delete)!!.fadeToggle(entry.canDeleteSpace)
        card.findViewById<View>(R.id.card_entry_delete)!!.setOnClickListener {
            onDeleteSpace(entry)
        }
        card.findViewById<View>(R.id.card_entry_pack_title)!!.fadeToggle(false)
        card.findViewById<View>(R.id.card_entry_pack_image)!!.fadeToggle(false)
        card.setOnClickListener {
            onEntrySelected(entry)
        }
        card.findViewById<View>(R.id.card_entry_edit)!!.setOnClickListener {
            onEntryEdit(entry)
        }
        card.findViewById<View>(R.id.card_entry_load)!!.setOnClickListener {
            onEntryLoad(entry)
        }
    }
}
