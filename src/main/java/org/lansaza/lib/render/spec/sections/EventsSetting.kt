/*
 * Configures the internal_events setting as an event-list type whose default is a new, empty JSON
 * array.
 */
package org.lansaza.lib.render.spec.sections

import com.google.gson.JsonArray
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType

object EventsSetting {
    fun configure(moduleSetting: ModuleSetting.Builder<JsonArray>) {
        moduleSetting.type = ModuleSettingType.INTERNAL_EVENT_LIST
        moduleSetting.defaultValue = JsonArray()
    }
}
