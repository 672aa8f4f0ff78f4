/*
 * Shows a colour setting: the base bind fills the title, description and value text, then the
 * value button is tinted with the parsed colour and its text colour is derived from that colour.
 * It uses the simple entry layout and adds no extras.
 */
package org.lansaza.lib.editor.settings.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import com.google.android.material.button.MaterialButton
import org.lansaza.lib.editor.settings.data.SettingItem
import org.lansaza.lib.extensions.contrastColor
import org.lansaza.lib.extensions.parseColor
import org.lansaza.lib.extensions.themeColor
import resources.AppResources.Id
import resources.AppResources.Layout

class PresetSettingsColorEntryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : PresetSettingsPropertyEntryView(context, attrs, defStyleAttr) {
    override fun bind(entry: SettingItem) {
        super.bind(entry)

        // The value's string form is parsed after super.bind has already set the same value as the
        // button text.
        val colorValue = entry.value.toString().parseColor()
        findViewById<MaterialButton>(Id.settings_entry_value)
            .backgroundTintList = ColorStateList.valueOf(colorValue)
        // The text colour is derived from colorValue, with the theme's primary and inverse primary
        // text colours as the two candidates.
        findViewById<MaterialButton>(Id.settings_entry_value).setTextColor(
            colorValue.contrastColor(
                context.themeColor(android.R.attr.textColorPrimary),
                context.themeColor(android.R.attr.textColorPrimaryInverse)
            )
        )
    }

    /**
     * A getter rather than a stored value, because the base init reads contentViewRes before this
     * subclass's fields are initialised.
     */
    override val contentViewRes: Int
        get() = Layout.k_preset_editor_entry_simple

    override fun onBindExtras() = Unit
}
