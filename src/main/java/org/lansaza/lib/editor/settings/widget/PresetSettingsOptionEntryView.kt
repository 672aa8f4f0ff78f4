/*
 * Plain option entry that uses the simple layout and adds no binding beyond what the property base
 * class does.
 */
package org.lansaza.lib.editor.settings.widget

import android.content.Context
import android.util.AttributeSet

import dc.AppResources

class PresetSettingsOptionEntryView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : PresetSettingsPropertyEntryView(context, attrs, defStyleAttr) {

    override val contentViewRes: Int
        get() = AppResources.Layout.k_preset_editor_entry_simple

    override fun onBindExtras() {

    }

}
