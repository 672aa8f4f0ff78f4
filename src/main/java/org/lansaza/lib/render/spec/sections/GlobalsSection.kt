/*
 * Defines the section for global variables as one builder-built value. It appears only for
 * GlobalsLayerModule instances. It ranks HIGHEST for Komponent modules that prioritize globals and
 * LOWER otherwise, and keeps its data in one internal setting holding a JSON object.
 */
package org.lansaza.lib.render.spec.sections

import com.google.gson.JsonObject
import org.lansaza.lib.render.GlobalsLayerModule
import org.lansaza.lib.render.KomponentModule
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import org.lansaza.lib.render.spec.model.ModuleSectionWeight
import resources.R

/**
 * Creates the "Globals" module section, shown for modules that hold global variables.
 */
val globalsSection: ModuleSection = ModuleSection.Builder.moduleSection("globals") {
    this.prefix = "globals"
    this.nameRes = R.string.editor_settings_layer_globals
    this.fragment = "GlobalRListPrefFragment"
    this.iconRes = R.drawable.ic_global
    // Presence and weight are checked on their own, so the KomponentModule test in the weight does
    // not affect whether the section is shown.
    this.present = { it is GlobalsLayerModule }
    // Komponents that give their globals priority show this section first
    this.weight = { if (it is KomponentModule && it.prioritizesGlobals()) ModuleSectionWeight.HIGHEST else ModuleSectionWeight.LOWER }
    this.hasChildren = true
    this.settings = listOf(
        ModuleSetting.Builder.moduleSetting<JsonObject>("globals_list") {
            this.type = ModuleSettingType.INTERNAL_GLOBAL_LIST
            // Globals are kept as a JSON object, unlike the items list, which defaults to a JSON
            // array.
            this.defaultValue = JsonObject()
        }
    )
}
