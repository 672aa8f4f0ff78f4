/*
 * Fills a section builder for the flows section: internal prefix, layer-flows name, icon, fragment
 * name, visibility from FlowsVisibility, weight from FlowsWeight, and child settings.
 */
package org.lansaza.lib.render.spec.sections

import resources.R
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSetting

object FlowsSectionBuilder {
    fun configure(moduleSection: ModuleSection.Builder) {
        moduleSection.prefix = "internal"
        moduleSection.nameRes = R.string.editor_settings_layer_flows
        moduleSection.fragment = "FlowRListPrefFragment"
        moduleSection.iconRes = R.drawable.ic_flow
        moduleSection.present = FlowsVisibility
        moduleSection.weight = FlowsWeight
        moduleSection.hasChildren = true
        // One setting, internal_flows, configured by FlowsSetting.
        moduleSection.settings = listOf(
            ModuleSetting.Builder.create("internal_flows", FlowsSetting::configure)
        )
    }
}
