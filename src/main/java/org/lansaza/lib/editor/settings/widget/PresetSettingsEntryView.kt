/*
 * Base row for the settings list: init inflates a shared frame, then the subclass's contentViewRes
 * into the frame's content slot. bind copies a SettingItem's icon, title, description and value
 * into that frame and, for DetailedSetting items, shows the global, formula and lock toggles
 * according to their flags. Click listeners and value-change notifications report this entry view
 * rather than the inner view that was clicked, and unbind drops the stored item.
 */
package org.lansaza.lib.editor.settings.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.annotation.UiThread
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import org.lansaza.lib.editor.settings.data.DetailedSetting
import org.lansaza.lib.editor.settings.data.SettingItem
import org.lansaza.lib.extensions.setTextOrGone
import resources.AppResources.Id
import resources.AppResources.Layout

abstract class PresetSettingsEntryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Read from init, so overrides must be getters that do not depend on subclass state.
     */
    abstract val contentViewRes: Int

    /**
     * Top gap the settings list adds above this row when it is not the first row; 0 means no gap.
     */
    open val listSpacing: Int = 0

    private var valueChangedListener: ((View, Any) -> Unit)? = null

    private var entry: SettingItem? = null

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(Layout.k_preset_editor_entry, this)
        // The content layout goes into settings_entry_content, so the shared layout must contain
        // that view and must be inflated first.
        inflater.inflate(
            contentViewRes,
            findViewById<FrameLayout>(Id.settings_entry_content)
        )
    }

    @UiThread
    open fun bind(entry: SettingItem) {
        this.entry = entry
        // The icon is cleared when iconRes is null, so a reused view does not keep the previous
        // item's icon.
        entry.iconRes?.also {
            findViewById<AppCompatImageView>(Id.settings_entry_icon).setImageResource(it)
        } ?: run {
            findViewById<AppCompatImageView>(Id.settings_entry_icon).setImageDrawable(null)
        }
        findViewById<TextView>(Id.settings_entry_title).setTextOrGone(entry.title)
        findViewById<TextView>(Id.settings_entry_description).setTextOrGone(entry.description)
        // Safe call: content layouts without a value view skip this step.
        findViewById<TextView>(Id.settings_entry_value)?.also {
            it.text = entry.value
        }
        (entry as? DetailedSetting)?.also { detailedSetting ->
            findViewById<MaterialButton>(Id.settings_entry_toggle_global).visibility =
                if (detailedSetting.hasGlobal) View.VISIBLE else View.GONE
            // Toggle visibility follows the DetailedSetting flags; other entries hide all toggles.
            findViewById<MaterialButton>(Id.settings_entry_toggle_formula).visibility =
                if (detailedSetting.hasFormula) View.VISIBLE else View.GONE
            findViewById<MaterialButton>(Id.settings_entry_toggle_lock).visibility =
                if (detailedSetting.isLocked) View.VISIBLE else View.GONE
        } ?: run {
            // Safe calls here, unlike the DetailedSetting branch, which needs all three toggles in
            // the layout.
            findViewById<MaterialButton>(Id.settings_entry_toggle_global)?.visibility = View.GONE
            findViewById<MaterialButton>(Id.settings_entry_toggle_formula)?.visibility = View.GONE
            findViewById<MaterialButton>(Id.settings_entry_toggle_lock)?.visibility = View.GONE
        }
    }

    open fun onBindExtras() = Unit

    /**
     * The listener gets this entry view, not the card that was clicked; null removes the click
     * handler.
     */
    open fun setPrimaryClickListener(listener: ((View) -> Unit)?) {
        if (listener == null) {
            findViewById<MaterialCardView>(Id.settings_entry_background)
                .setOnClickListener(null)
        } else {
            findViewById<MaterialCardView>(Id.settings_entry_background)
                .setOnClickListener { listener(this) }
        }
    }

    /**
     * Does nothing when the content layout has no value button.
     */
    open fun setSecondaryClickListener(listener: ((View) -> Unit)?) {
        findViewById<MaterialButton>(Id.settings_entry_value)?.also { v ->
            if (listener == null) {
                v.setOnClickListener(null)
            } else {
                v.setOnClickListener { listener(this) }
            }
        }
    }

    fun setValueChangedListener(listener: ((View, Any) -> Unit)?) {
        valueChangedListener = listener
    }

    /**
     * Lets subclasses report an edited value; does nothing while no listener is set.
     */
    protected fun notifyValueChanged(value: Any) {
        valueChangedListener?.invoke(this, value)
    }

    @UiThread
    open fun unbind() {
        // Only the stored item is dropped; the click and value listeners stay attached.
        entry = null
    }
}
