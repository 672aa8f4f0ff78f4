/*
 * Number entry whose slider is wired once, at construction. Each value the slider reports is
 * passed to notifyValueChanged.
 */
package org.lansaza.lib.editor.settings.widget

import android.content.Context
import android.util.AttributeSet

import dc.AppResources
import org.lansaza.lib.widget.ElasticSliderView

class PresetSettingsNumberEntryView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : PresetSettingsPropertyEntryView(context, attrs, defStyleAttr) {

    override val contentViewRes: Int
        get() = AppResources.Layout.k_preset_editor_entry_number

    init {
        // This lookup needs the slider to exist once the superclass constructor has finished.
        val slider: ElasticSliderView = findViewById(AppResources.Id.settings_entry_number_slider)
        slider.setOnSlideCallback { value: Int, _: ElasticSliderView ->
            this@PresetSettingsNumberEntryView.notifyValueChanged(value)
        }
    }

    override fun onBindExtras() {

    }
}
