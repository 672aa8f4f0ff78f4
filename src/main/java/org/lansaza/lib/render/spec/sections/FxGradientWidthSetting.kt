package org.lansaza.lib.render.spec.sections

import kc.ResourceIds.DrawableIds
import kc.ResourceIds.StringIds
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType

/**
 * Slider for gradient width. The default of 100 is the top of FxGradientWidthRange, whose lower
 * bound is 1, so the default always passes the range check.
 */
internal object FxGradientWidthSetting {

    fun configure(moduleSetting: ModuleSetting.Builder<Int>) {
        moduleSetting.setTitle(StringIds.editor_settings_fx_gradient_width)
        moduleSetting.setType(ModuleSettingType.PROGRESS)
        moduleSetting.setDefault(100)
        moduleSetting.setIcon(DrawableIds.ic_width)
        moduleSetting.setRange(FxGradientWidthRange)
        moduleSetting.setEnabledWhen(FxGradientWidthEnabled)
    }

    /**
     * Slider for the width of a bitmap tile (fx_gradient_bitmap_width). The default of 20 lies
     * inside the validator's 1..720 range. The slider is shown only for bitmap tile modes that have
     * a width.
     */
    val bitmapWidth: ModuleSetting.Builder<Int>.() -> Unit = {
        type(ModuleSettingType.PROGRESS)
        title(StringIds.editor_settings_fx_gradient_width)
        icon(DrawableIds.ic_width)
        defaultValue(20)
        validator = FxGradientWidthValidator
        visibleWhen(FxGradientWidthVisible)
    }
}
