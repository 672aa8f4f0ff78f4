/*
 * Holds the module sections a module can have and answers lookups over them. A registry is built
 * from sections with distinct ids. sortedEntries orders them by section weight, visibleEntries
 * keeps the editable ones, and getSpec pairs a module with a copy that holds only the sections
 * present on it. findOption turns a plain setting key into its "<entry id>_<setting key>" form and
 * returns that setting when the module supports it. Both key maps are built lazily on the first
 * lookup and never change afterwards, since the entries are fixed at construction.
 */
package org.lansaza.lib.render.spec.model

import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.spec.sections.animations
import org.lansaza.lib.render.spec.sections.background
import org.lansaza.lib.render.spec.sections.bitmapSection
import org.lansaza.lib.render.spec.sections.coreSection
import org.lansaza.lib.render.spec.sections.curvedText
import org.lansaza.lib.render.spec.sections.events
import org.lansaza.lib.render.spec.sections.flows
import org.lansaza.lib.render.spec.sections.fxSection
import org.lansaza.lib.render.spec.sections.globalsSection
import org.lansaza.lib.render.spec.sections.icon
import org.lansaza.lib.render.spec.sections.itemsSection
import org.lansaza.lib.render.spec.sections.layerSection
import org.lansaza.lib.render.spec.sections.notifySection
import org.lansaza.lib.render.spec.sections.paintSection
import org.lansaza.lib.render.spec.sections.positionSection
import org.lansaza.lib.render.spec.sections.progressColor
import org.lansaza.lib.render.spec.sections.progressSection
import org.lansaza.lib.render.spec.sections.progressStyle
import org.lansaza.lib.render.spec.sections.seriesSection
import org.lansaza.lib.render.spec.sections.seriesStyle
import org.lansaza.lib.render.spec.sections.shapeSection
import org.lansaza.lib.render.spec.sections.shortcutsSection
import org.lansaza.lib.render.spec.sections.textSetting

open class SpecRegistry(
    vararg entries: ModuleSection,
) {
    /**
     * Insertion-ordered map from id to section. A second section with an id already seen makes the
     * constructor throw IllegalArgumentException, and toMap leaves a read-only copy.
     */
    private val entriesById =
        mutableMapOf<String, ModuleSection>().also {
            entries.forEach { def ->
                require(!it.keys.contains(def.id)) { "Duplicate ID while adding ${def.id}" }
                it[def.id] = def
            }
        }.toMap()

    /**
     * Sorted anew on each read. sortedWith is stable, so sections of equal weight keep the order
     * they were passed in.
     */
    val sortedEntries: Collection<ModuleSection>
        get() = entriesById.values.sortedWith(OrderComparator())

    fun visibleEntries(renderModule: RenderModule): List<ModuleSection> =
        sortedEntries.filter { it.isEditable(renderModule) }

    /**
     * Builds a new registry from only the sections present on the module, so its key maps cover
     * just those sections; sections that share setting keys but never sit on the same module can
     * then be looked up without clashing.
     */
    fun copyForModule(renderModule: RenderModule): SpecRegistry {
        return SpecRegistry(
            *entriesById.values.filter { it.isPresent(renderModule) }.toTypedArray()
        )
    }

    fun findOption(
        renderModule: RenderModule,
        key: String?,
    ): ModuleSetting<*>? {
        // A null key finds nothing.
        if (key == null) {
            return null
        }
        // A key that no section declares gives null. The first call builds qualifiedKeysByKey,
        // which throws if two sections of this registry declare the same key.
        val qualifiedName = resolveQualifiedKey(key) ?: return null
        val option = optionsByQualifiedKey[qualifiedName]
        // A setting that is found but not supported on this module is hidden as null.
        return if (option != null && option.isSupported(renderModule)) {
            return option
        } else {
            null
        }
    }

    /** Settings of all entries, keyed by "<entry id>_<setting key>". */
    private val optionsByQualifiedKey: Map<String, ModuleSetting<*>> by lazy {
        hashMapOf<String, ModuleSetting<*>>().also {
            entriesById.values.forEach { entry ->
                entry.settingsValues.forEach { setting ->
                    it["${entry.id}_${setting.keyValue}"] = setting
                }
            }
        }.toMap()
    }

    /** Maps a plain setting key to its "<entry id>_<setting key>" form; keys must be unique. */
    private val qualifiedKeysByKey: Map<String, String> by lazy {
        hashMapOf<String, String>().also {
            sortedEntries.forEach { entry ->
                entry.settingsValues.forEach { setting ->
                    require(!it.keys.contains(setting.keyValue)) { "Duplicate key ${entry.id} ${setting.keyValue}" }
                    it[setting.keyValue] = "${entry.id}_${setting.keyValue}"
                }
            }
        }.toMap()
    }

    private fun resolveQualifiedKey(key: String): String? = qualifiedKeysByKey[key]

    /** The spec of [renderModule]: the sections of this registry present on it. */
    fun getSpec(renderModule: RenderModule): ModuleSpec = ModuleSpec(renderModule, copyForModule(renderModule))

    /**
     * Orders sections by ascending getSectionWeight; for example, weights 3 and 10 put the
     * weight-3 section first.
     */
    private class OrderComparator : Comparator<ModuleSection> {
        override fun compare(
            o1: ModuleSection,
            o2: ModuleSection,
        ): Int = compareValues(o1.getSectionWeight(), o2.getSectionWeight())
    }

    companion object {
        const val ITEMS_KEY = "items"

        /**
         * The registry of every module section. Sections sharing setting keys (text and curved
         * text, progress and series style) are never present on the same module.
         */
        @JvmField
        val INSTANCE = SpecRegistry(
            coreSection, background, layerSection, itemsSection, globalsSection, textSetting,
            curvedText, shapeSection, bitmapSection, icon, progressSection, progressStyle,
            progressColor, seriesSection, seriesStyle, paintSection, fxSection, positionSection,
            notifySection, animations, events, flows, shortcutsSection
        )
    }
}
