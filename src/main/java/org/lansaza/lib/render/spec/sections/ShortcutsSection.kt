/*
 * Declares the shortcuts settings section, which opens ShortcutListPrefFragment under the
 * shortcuts prefix and always has weight LOWEST.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.RootLayerModule
import org.lansaza.lib.render.spec.model.ModuleSection.Builder.Companion.moduleSection
import org.lansaza.lib.render.spec.model.ModuleSectionWeight
import resources.AppResources

val shortcutsSection =
    moduleSection("shortcuts") {
        prefix = "shortcuts"
        nameRes = AppResources.StringResources.editor_settings_shortcuts
        fragment = "ShortcutListPrefFragment"
        iconRes = AppResources.DrawableResources.ic_shortcuts
        weight = { ModuleSectionWeight.LOWEST }
        // Shown only when the module passed in is a RootLayerModule; any other module hides it.
        present = { it is RootLayerModule }
    }
