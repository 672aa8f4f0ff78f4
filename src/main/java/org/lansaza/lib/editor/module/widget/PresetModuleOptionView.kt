/*
 * Inflates one option button, shows a PresetModuleOption's title and icon on it, and reports
 * clicks back with the bound option. bindOption stores the option that the click listener reads
 * when a click happens. Clicks before binding or after clearOption therefore report nothing. The
 * listener can be set before or after binding.
 */
package org.lansaza.lib.editor.module.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.annotation.UiThread
import com.google.android.material.button.MaterialButton
import options.PresetModuleOption
import resources.AppResources

open class PresetModuleOptionView : FrameLayout {

    private var option: PresetModuleOption? = null

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {
        // getLayout is an open call made during construction, so an override runs before the
        // subclass's own fields are initialised.
        LayoutInflater.from(context).inflate(getLayout(), this)
    }

    @LayoutRes
    protected open fun getLayout(): Int = AppResources.Layout.k_preset_editor_module_option

    @UiThread
    open fun bindOption(option: PresetModuleOption) {
        this.option = option
        val btn = findViewById<MaterialButton>(AppResources.Id.module_option_item)!!
        btn.text = option.title
        option.icon?.let {
            btn.setIconResource(it)
        } ?: run {
            // Clears any icon left from an earlier bound option when this one has none.
            btn.icon = null
        }
    }

    open fun onReset() {

    }

    @UiThread
    open fun clearOption() {
        this.option = null
    }

    open fun setOnDataChangedListener(onOptionDataChanged: ((option: PresetModuleOption) -> Unit)?) {
        val btn = findViewById<MaterialButton>(AppResources.Id.module_option_item)!!
        if (onOptionDataChanged == null) {
            btn.setOnClickListener(null)
        } else {
            btn.setOnClickListener {
                option?.apply { onOptionDataChanged(this) }
            }
        }
    }
}
