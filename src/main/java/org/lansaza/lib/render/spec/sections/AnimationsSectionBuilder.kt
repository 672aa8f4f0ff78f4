/*
 * Fills a section builder for the animations section: internal prefix, name, icon and fragment
 * name, visibility from AnimationsVisibility, weight from AnimationsWeight, and one child setting.
 */
package org.lansaza.lib.render.spec.sections

import resources.R
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSetting

object AnimationsSectionBuilder {
    fun configure(moduleSection: ModuleSection.Builder) {
        moduleSection.prefix = "internal"
        moduleSection.nameRes = R.string.editor_common_animation
        moduleSection.fragment = "AnimationRListPrefFragment"
        moduleSection.iconRes = R.drawable.ic_animations
        moduleSection.present = AnimationsVisibility
        moduleSection.weight = AnimationsWeight
        moduleSection.hasChildren = true
        // The only setting, keyed internal_animations, is shaped by AnimationsSetting.configure.
        moduleSection.settings = listOf(
            ModuleSetting.Builder.create("internal_animations", AnimationsSetting::configure)
        )
    }
}
