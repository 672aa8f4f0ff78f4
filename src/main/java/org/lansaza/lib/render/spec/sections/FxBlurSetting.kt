/*
 * Configures blur as a number control that starts at 0 and moves in steps of 5, so 40 steps from
 * the default reach the validator's upper bound of 200.
 */
package org.lansaza.lib.render.spec.sections

import resources.ResourceIds.drawable
import resources.ResourceIds.string
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType

internal val FxBlurSetting: ModuleSetting.Builder<Int>.() -> Unit = {
    title(string.editor_settings_bmp_blur)
    type(ModuleSettingType.NUMBER)
    defaultValue(0)
    icon(drawable.ic_blur)
    validator = FxBlurValidator
    step(5)
    visibleWhen(FxBlurVisible)
}
