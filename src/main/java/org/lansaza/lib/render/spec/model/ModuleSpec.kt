package org.lansaza.lib.render.spec.model

import org.lansaza.lib.render.RenderModule

/**
 * The settings spec of one module: the sections present on it, from [SpecRegistry.getSpec].
 */
class ModuleSpec internal constructor(
    private val renderModule: RenderModule,
    private val registry: SpecRegistry,
) {

    /** The sections present on the module, ordered by their weight for it (most important first). */
    fun getSections(): List<ModuleSection> =
        registry.sortedEntries.sortedBy { it.getSectionWeight(renderModule) }

    /** The settings the module supports, section by section in the order of [getSections]. */
    fun getSettings(): List<ModuleSetting<*>> =
        getSections().flatMap { it.getActiveSettings(renderModule) }
}
