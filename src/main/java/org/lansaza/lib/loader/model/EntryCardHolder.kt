/*
 * Base for cards that preview a VariantProvider entry. bind stores the entry, sizes and fills the
 * preview background from its variant, and compacts the layout for the compact style or narrow
 * cards. Subclasses then call loadPreview, which reads the stored entry to choose the scaling,
 * target view and color filter for the image Glide loads.
 */
package org.lansaza.lib.loader.model

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.annotation.CallSuper
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import graphics.InvertColorFilter
import org.lansaza.lib.extensions.dpToPx
import org.lansaza.lib.extensions.fadeVisibility
import org.lansaza.lib.extensions.isDarkColor
import org.lansaza.lib.extensions.resolveThemeColor
import org.lansaza.lib.loader.data.VariantProvider
import org.lansaza.lib.loader.glide.ViewBackgroundTarget
import org.lansaza.lib.loader.options.LoaderListViewStyle
import org.lansaza.lib.loader.widget.LoaderCard
import resources.R

abstract class EntryCardHolder<T : VariantProvider>(
    private val card: LoaderCard
) : PresetViewHolder<LoaderCard>(card) {

    var entry: T? = null;

    @CallSuper
    open fun bind(
        entry: T,
        background: Drawable?,
        style: LoaderListViewStyle,
        standalone: Boolean
    ) {
        this.entry = entry

        val windowBackground = resolveThemeColor(card.context, android.R.attr.windowBackground)
        // Only ConstraintLayout params are adjusted. The preview keeps the variant's aspect ratio
        // and is never shorter than its min height, which falls back to the
        // loader_card_entry_preview_min_height dimension when the variant gives none.
        card.findViewById<View>(R.id.card_entry_background)!!
            .layoutParams
            .takeIf { it is ConstraintLayout.LayoutParams }
            ?.let { dimmed ->
                (dimmed as ConstraintLayout.LayoutParams).apply {
                    dimensionRatio = entry.variant.previewEntryRatio
                    matchConstraintMinHeight =
                        entry.variant.previewMinHeight ?: card.context.resources.getDimension(R.dimen.loader_card_entry_preview_min_height)
                            .toInt()
                }
            }
        // Solid-color variants and opaque variants both get the window background color. A
        // supplied background drawable is used only for non-opaque variants.
        if (entry.variant.previewBackgroundSolidColor) {
            card.findViewById<View>(R.id.card_entry_background)!!.background =
                ColorDrawable(windowBackground)
        } else if (background != null && !entry.variant.hasOpaqueBackground) {
            card.findViewById<View>(R.id.card_entry_background)!!.background = background
        } else {
            card.findViewById<View>(R.id.card_entry_background)!!.background =
                ColorDrawable(windowBackground)
        }
        card.findViewById<View>(R.id.card_entry_menu)!!.fadeVisibility(style != LoaderListViewStyle.COMPACT)

        // card.width is 0 before layout, so an unmeasured card takes the compact path only through
        // the style or a grid span of 1. A measured card narrower than 200dp also takes it.
        if (style == LoaderListViewStyle.COMPACT ||
            (card.width > 0 && card.width < 200.dpToPx()) ||
            entry.variant.previewEntryGridSpan == 1
        ) {
            val layout = card.findViewById<ConstraintLayout>(R.id.card_entry_layout)!!
            val set = ConstraintSet()
            val offset = 12.dpToPx().toInt()
            // The current constraints are cloned, edited and applied back: the title stretches to
            // the parent end, and the buttons sit 12dp above the background's bottom with no top
            // constraint.
            set.clone(layout)
            set.connect(R.id.card_entry_title, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            set.connect(R.id.card_entry_buttons, ConstraintSet.BOTTOM, R.id.card_entry_background, ConstraintSet.BOTTOM, offset)
            set.clear(R.id.card_entry_buttons, ConstraintSet.TOP)
            set.applyTo(layout)
            card.findViewById<View>(R.id.card_entry_menu)!!
                .setPadding(6.dpToPx().toInt(), 6.dpToPx().toInt(), 6.dpToPx().toInt(), 6.dpToPx().toInt())
        }
    }

    protected fun loadPreview(previewUri: String) {
        val windowBackground = resolveThemeColor(card.context, android.R.attr.windowBackground)
        Glide.with(
            card.findViewById<View>(R.id.card_entry_background)!!
        )
            .load(previewUri)
            .transform(
                if (entry?.variant?.previewEntryCropToFit == true)
                    CenterCrop() else FitCenter()
            )
            .apply {
                // return exits loadPreview from the inline apply, so a non-opaque variant loads
                // only into the image view. Otherwise the image becomes the background view's
                // background.
                entry?.variant?.let { variant ->
                    if (!variant.hasOpaqueBackground) {
                        into(card.findViewById<ImageView>(R.id.card_entry_image)!!)
                        // The filter is InvertColorFilter only when the variant asks for inversion
                        // and the window background is dark. In every other case it is set to
                        // null, which clears any filter left from an earlier bind.
                        card
                            .findViewById<AppCompatImageView>(R.id.card_entry_image)!!
                            .colorFilter = entry
                            ?.variant
                            ?.takeIf { it.previewInvertedInDarkMode }
                            ?.takeIf { windowBackground.isDarkColor() }
                            ?.let { InvertColorFilter }
                        return
                    }
                }

                into(
                    ViewBackgroundTarget(
                        card.findViewById<View>(R.id.card_entry_background)!!
                    )
                )

            }
    }
}
