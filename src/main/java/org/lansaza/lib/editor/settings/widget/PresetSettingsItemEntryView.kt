/*
 * Binds a module list entry with 8dp list spacing. When the module class is LayerModule or a
 * subtype of it, the entry shows an expand button on a surface-coloured card. Otherwise the expand
 * button is hidden and the card uses the card colour. Settings that are not ModuleListItem get
 * only the base binding.
 */
package org.lansaza.lib.editor.settings.widget

import android.content.Context
import android.util.AttributeSet

import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView

import dc.AppResources
import org.lansaza.lib.editor.settings.data.ModuleListItem
import org.lansaza.lib.editor.settings.data.SettingItem
import org.lansaza.lib.extensions.dpToPx
import org.lansaza.lib.extensions.resolveColor
import org.lansaza.lib.render.LayerModule

class PresetSettingsItemEntryView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : PresetSettingsEntryView(context, attrs, defStyleAttr) {

    /**
     * Computed once at construction as 8dp in pixels, truncated to Int; at a density of 2.0 this
     * is 16.
     */
    private val space = dpToPx(8).toInt()

    override val contentViewRes: Int
        get() = AppResources.Layout.k_preset_editor_entry_item

    override val listSpacing: Int
        get() = this.space

    override fun onBindExtras() {

    }

    override fun bind(setting: SettingItem) {
        super.bind(setting)

        (setting as? ModuleListItem)?.let {
            // True for LayerModule itself and for any class that extends or implements it.
            val expandable = LayerModule::class.java.isAssignableFrom(it.moduleClass)

            val expand: MaterialButton = findViewById(AppResources.Id.settings_entry_item_expand)
            // Set both ways on every bind so a reused view does not keep the previous item's
            // visibility.
            expand.visibility = if (expandable) VISIBLE else GONE

            findViewById<MaterialCardView>(AppResources.Id.settings_entry_background)
                    .setCardBackgroundColor(
                            when {
                                expandable -> resolveColor(context, AppResources.Color.kColorSurface)
                                else -> resolveColor(context, AppResources.Color.kColorCard)
                            })
        }

    }

}
