/*
 * Fills a section builder for the events section, named with the touch string: internal prefix,
 * icon, fragment name, visibility from EventsVisibility, weight from EventsWeight, and child
 * settings.
 */
package org.lansaza.lib.render.spec.sections

import resources.R
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSetting

object EventsSectionBuilder {
    fun configure(moduleSection: ModuleSection.Builder) {
        moduleSection.prefix = "internal"
        moduleSection.nameRes = R.string.editor_common_touch
        moduleSection.fragment = "EventListPrefFragment"
        moduleSection.iconRes = R.drawable.ic_events
        moduleSection.present = EventsVisibility
        moduleSection.weight = EventsWeight
        moduleSection.hasChildren = true
        // One setting, internal_events, configured by EventsSetting.
        moduleSection.settings = listOf(
            ModuleSetting.Builder.create("internal_events", EventsSetting::configure)
        )
    }
}
