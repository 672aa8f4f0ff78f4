/*
 * Configures the internal_flows setting as a flow-list type whose default is a new, empty JSON
 * array.
 */
package org.lansaza.lib.render.spec.sections

import com.google.gson.JsonArray
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType

object FlowsSetting {
    fun configure(moduleSetting: ModuleSetting.Builder<JsonArray>) {
        moduleSetting.type = ModuleSettingType.INTERNAL_FLOW_LIST
        moduleSetting.defaultValue = JsonArray()
    }
}
