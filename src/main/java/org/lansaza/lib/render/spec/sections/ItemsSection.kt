/*
 * Defines the section that lists a layer module's child modules. It is present for every
 * LayerModule and editable only when that module reports editable items. Its weight is always
 * HIGHER, and it keeps the children in one internal module-list setting that defaults to an empty
 * JSON array.
 */
package org.lansaza.lib.render.spec.sections

import com.google.gson.JsonArray
import org.lansaza.lib.render.LayerModule
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import org.lansaza.lib.render.spec.model.ModuleSectionWeight
import resources.R

/**
 * Creates the "Items" module section. Used by {@link org.lansaza.lib.render.LayerModule} to group
 * all its children in a single category.
 */
val itemsSection: ModuleSection = ModuleSection.Builder.moduleSection("items") {
    // The prefix "viewgroup" differs from the section id "items", and the setting key
    // "viewgroup_items" below starts with this prefix.
    this.prefix = "viewgroup"
    this.nameRes = R.string.editor_settings_layer_items
    this.fragment = "ModuleRListPrefFragment"
    this.present = { it is LayerModule }
    this.editable = { it is LayerModule && it.hasEditableItems() }
    this.weight = { ModuleSectionWeight.HIGHER }
    this.hasChildren = true
    this.settings = listOf(
        ModuleSetting.Builder.moduleSetting<JsonArray>("viewgroup_items") {
            this.type = ModuleSettingType.INTERNAL_MODULE_LIST
            this.defaultValue = JsonArray()
        }
    )
}
