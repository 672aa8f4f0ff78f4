/*
 * Header card for a preset pack that inflates its own layout and fills it from a DataPack in
 * bindPack. bindPack stores the pack, and the rate and uninstall click handlers read it at click
 * time. Those handlers call the callback only when the bound pack is an APKPresetPack. The buttons
 * are shown only for such packs that come from another package.
 */
package org.lansaza.lib.loader.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import org.lansaza.lib.extensions.nullIfEmpty
import org.lansaza.lib.loader.data.APKPresetPack
import org.lansaza.lib.loader.data.DataPack
import pe.R

/**
 * Header card displayed for a preset pack.
 */
class PackHeaderCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LoaderCard(context, attrs, defStyleAttr) {
    /**
     * These initializers run after the LoaderCard constructor, so they override whatever the XML
     * attributes set, and both flags end up true.
     */
    override var hasNoMargin: Boolean = true

    override var fullSpan: Boolean = true

    override fun isFullSpan() = fullSpan

    init {
        // Must run before any findViewById below. Every lookup uses !! and throws if the layout
        // lacks that id.
        LayoutInflater.from(context).inflate(R.layout.k_loader_card_preset_pack_header, this)
    }

    // The setter only installs the click listener, the stored value is not updated
    var onPresetPackRate: ((APKPresetPack) -> Unit)? = null
        set(value) {
            // The lambda captures value, and clicks before bindPack do nothing because pack is
            // still null.
            findViewById<View>(R.id.pack_rate)!!
                .setOnClickListener { onRateClicked(this, value, it) }
        }

    // The setter only installs the click listener, the stored value is not updated
    var onPresetPackUninstall: ((APKPresetPack) -> Unit)? = null
        set(value) {
            findViewById<View>(R.id.pack_uninstall)!!
                .setOnClickListener { onUninstallClicked(this, value, it) }
        }

    /**
     * Set by bindPack and read by the click handlers at click time, so rebinding changes which
     * pack a click reports.
     */
    private var pack: DataPack? = null

    fun bindPack(pack: DataPack) {
        this.pack = pack

        // Title
        val title = findViewById<TextView>(R.id.pack_title)!!
        title.text = pack.getTitle(context)

        // Description
        val description = pack.getDescription(context).nullIfEmpty() ?: context.getString(
            R.string.item_count,
            pack.items.size
        )
        val packDescription = findViewById<TextView>(R.id.pack_description)!!
        packDescription.text = description

        // Author
        val authorName = pack.getName(context).nullIfEmpty()
        // A null or empty author name hides the view instead of showing blank text.
        if (authorName == null) {
            findViewById<View>(R.id.pack_author)!!.visibility = View.GONE
        } else {
            findViewById<View>(R.id.pack_author)!!.visibility = View.VISIBLE
            findViewById<TextView>(R.id.pack_author)!!.text = authorName
        }
        // The summary value is what Glide loads into the icon view.
        val icon = pack.getSummary(context)

        Glide.with(this).load(icon).into(findViewById<ImageView>(R.id.pack_icon)!!)

        // Rate and uninstall appear only for APK packs whose package differs from this app's own.
        if (this.pack is APKPresetPack && (this.pack as APKPresetPack).packageName != context.packageName) {
            findViewById<View>(R.id.pack_rate)!!.visibility = View.VISIBLE
            findViewById<View>(R.id.pack_uninstall)!!.visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.pack_rate)!!.visibility = View.GONE
            findViewById<View>(R.id.pack_uninstall)!!.visibility = View.GONE
        }
    }

    private fun onRateClicked(view: PackHeaderCard, listener: ((APKPresetPack) -> Unit)?, va: View?) {
        (view.pack as? APKPresetPack)?.let { listener?.invoke(it) }
    }

    private fun onUninstallClicked(view: PackHeaderCard, listener: ((APKPresetPack) -> Unit)?, va: View?) {
        (view.pack as? APKPresetPack)?.let { listener?.invoke(it) }
    }
}
