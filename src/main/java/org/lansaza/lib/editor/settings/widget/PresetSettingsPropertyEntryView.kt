/*
 * Base for property entries. Its bind runs after the shared entry binding. It hides the drag
 * handle and the description, makes the card transparent, and tints the value button. Subclasses
 * call super.bind first and then add their own changes.
 */
package org.lansaza.lib.editor.settings.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView

import dc.AppResources
import org.lansaza.lib.editor.settings.data.SettingItem
import org.lansaza.lib.extensions.stringToColor

abstract class PresetSettingsPropertyEntryView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
)
    : PresetSettingsEntryView(context, attrs, defStyleAttr) {

    override fun onBindExtras() {

    }

    override fun bind(setting: SettingItem) {
        super.bind(setting)

        // Applied on every bind, which overrides whatever the shared binding or an earlier item
        // set on these views.
        findViewById<MaterialButton>(AppResources.Id.settings_entry_drag).visibility = View.GONE
        findViewById<TextView>(AppResources.Id.settings_entry_description).visibility = View.GONE
        findViewById<MaterialCardView>(AppResources.Id.settings_entry_background).setCardBackgroundColor(Color.TRANSPARENT)

        val value: MaterialButton = findViewById(AppResources.Id.settings_entry_value)
        // The tint is computed from the title text each time, so the colour follows the setting's
        // title.
        value.backgroundTintList = ColorStateList.valueOf(setting.title.toString().stringToColor())
    }

}
