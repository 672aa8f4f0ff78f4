/*
 * Shows an option button like its base view but inflates a separate action layout and does nothing
 * on reset.
 */
package org.lansaza.lib.editor.module.widget

import android.content.Context
import android.util.AttributeSet
import resources.AppResources

class PresetModuleOptionActionView : PresetModuleOptionView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * The base constructor calls this during inflation, so it must not read fields of this
     * subclass.
     */
    override fun getLayout() = AppResources.Layout.k_preset_editor_module_option_action

    override fun onReset() {
        // Do nothing
    }


}
