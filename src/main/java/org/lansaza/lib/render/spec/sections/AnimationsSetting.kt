/*
 * Configures the internal_animations setting as an animation-list type whose default is a new,
 * empty JSON array.
 */
package org.lansaza.lib.render.spec.sections

import com.google.gson.JsonArray
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType

object AnimationsSetting {
    fun configure(moduleSetting: ModuleSetting.Builder<JsonArray>) {
        moduleSetting.type = ModuleSettingType.INTERNAL_ANIMATION_LIST
        moduleSetting.defaultValue = JsonArray()
    }
}
