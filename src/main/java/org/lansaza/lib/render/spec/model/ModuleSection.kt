/*
 * Holds one section of a module's settings: id, key prefix, title and icon resources, its settings
 * keyed by key, and optional callbacks that decide per module whether it is editable or present
 * and what its weight is. Sections are made only by Builder.create or its aliases, which run a
 * configuration block on a fresh builder and then build(). build() rejects duplicate or wrongly
 * prefixed keys and hands the section a read-only map. Settings are narrowed first by isSupported
 * for a module, then by isVisible for a value reader. Equality and hashing use the id alone.
 */
package org.lansaza.lib.render.spec.model

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import collections.toReadOnlyMap
import org.lansaza.lib.extensions.toKeyPrefix
import org.lansaza.lib.render.RenderModule

/**
 * Immutable description of a module's settings and display hooks. Two descriptors are equal when
 * their ids match, whatever their other fields.
 */
class ModuleSection private constructor(
    val id: String,
    val prefix: String,
    @StringRes
    val nameRes: Int,
    @Deprecated("This is used in master branch for compatibility")
    val fragment: String?,
    @DrawableRes
    val iconRes: Int? = null,
    private val editable: ((RenderModule) -> Boolean)? = null,
    private val present: ((RenderModule) -> Boolean)? = null,
    private val weight: ((RenderModule?) -> ModuleSectionWeight?)? = null,
    val hasChildren: Boolean = false,
    private val settings: Map<String, ModuleSetting<*>>
) {

    /**
     * Every setting of the section, with no module filter applied.
     */
    val settingsValues: Collection<ModuleSetting<*>> get() = settings.values

    /**
     * A title resource of 0 gives an empty string without a resource lookup.
     */
    fun getName(context: Context) = if (nameRes != 0) context.getString(nameRes) else ""

    /** The id of this section, the key of its editor entry. */
    fun getKey(): String = id

    /** The string resource of the section title, 0 for internal sections. */
    fun getTitleRes(): Int = nameRes

    /** The simple class name of the editor fragment of this section, or null when it has none. */
    fun getEditorClassName(): String? = fragment

    /** The weight of this section for [renderModule] ([getSectionWeight]). */
    fun getPriority(renderModule: RenderModule): ModuleSectionWeight = getSectionWeight(renderModule)

    /** True when the section gets an entry in the editor of [renderModule] ([isEditable]). */
    fun isVisible(renderModule: RenderModule): Boolean = isEditable(renderModule)

    /** The settings of this section that [renderModule] supports ([getActiveSettings]). */
    fun getSettings(renderModule: RenderModule): Collection<ModuleSetting<*>> = getActiveSettings(renderModule)

    /**
     * A setting hidden by the current values is still active; it only leaves this visible list.
     */
    fun getVisibleSettings(renderModule: RenderModule, valueReader: ModuleAccessor): Collection<ModuleSetting<*>> =
        getActiveSettings(renderModule).filter { it.isVisible(valueReader) }

    /**
     * Only isSupported decides here; the values the module holds play no part.
     */
    fun getActiveSettings(renderModule: RenderModule): Collection<ModuleSetting<*>> =
        settings.values.filter { it.isSupported(renderModule) }

    /**
     * The module may be null, and the weight callback then receives null.
     */
    fun getSectionWeight(renderModule: RenderModule? = null): ModuleSectionWeight {
        // A weight callback wins when it returns non-null; returning null falls back to the
        // prefix-based default.
        weight?.invoke(renderModule)?.let { return it }
        // The "internal" prefix makes a module INTERNAL, and any other prefix makes it NORMAL.
        if (prefix == "internal") {
            // The match is exact: a prefix such as "internal2" still gives NORMAL.
            return ModuleSectionWeight.INTERNAL
        }
        return ModuleSectionWeight.NORMAL
    }

    /**
     * isVisible is an alias of this method, so the editable callback, not present, decides whether
     * the editor lists the section.
     */
    fun isEditable(renderModule: RenderModule): Boolean {
        // With no callback, every module counts as editable.
        return editable?.invoke(renderModule) ?: true
    }

    /**
     * present is read only here; isVisible does not consult it.
     */
    fun isPresent(renderModule: RenderModule): Boolean {
        // With no callback, every module counts as present.
        return present?.invoke(renderModule) ?: true
    }

    /**
     * Hashing matches equals: two sections with one id but different settings count as one key in
     * a set or map.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        // A non-section compares as a null id, which never equals the non-null id, so the result
        // is false.
        return id == (other as? ModuleSection)?.id
    }

    override fun toString(): String {
        // Shows, for example, "ModuleSection (id=text, prefix=txt)".
        return "${this::class.java.simpleName} (id=$id, prefix=$prefix)"
    }

    /**
     * Only reachable through create, so every descriptor is produced by build() and passes its key
     * checks.
     */
    class Builder private constructor(val id: String) {
        /**
         * Every field is mutable until build, which reads the values they hold at that moment.
         */
        var prefix: String = ""
        @StringRes var nameRes: Int = 0
        @Deprecated("This is used in master branch for compatibility")
        var fragment: String? = null
        @DrawableRes var iconRes: Int? = null
        var editable: ((RenderModule) -> Boolean)? = null
        var present: ((RenderModule) -> Boolean)? = null
        var weight: ((RenderModule?) -> ModuleSectionWeight?)? = null
        var hasChildren: Boolean = false
        var settings: List<ModuleSetting<*>> = emptyList()

        // The same fields under the other spellings the section definitions use.

        /** Sets the key prefix of the settings ([prefix]). */
        @JvmName("prefixOf") fun setPrefix(prefix: String) { this.prefix = prefix }
        fun prefix(prefix: String) = setPrefix(prefix)
        /**
         * id(...) sets the prefix; the section id is fixed when the builder is made.
         */
        fun id(prefix: String) = setPrefix(prefix)

        /** Sets the title resource ([nameRes]). */
        @JvmName("nameResOf") fun setNameRes(@StringRes nameRes: Int) { this.nameRes = nameRes }
        /**
         * name, title and titleRes all set the same title resource.
         */
        fun name(@StringRes nameRes: Int) = setNameRes(nameRes)
        fun title(@StringRes nameRes: Int) = setNameRes(nameRes)
        fun titleRes(@StringRes nameRes: Int) = setNameRes(nameRes)

        /** Sets the editor fragment class name ([fragment]). */
        @Suppress("DEPRECATION")
        @JvmName("fragmentOf") fun setFragment(fragment: String?) { this.fragment = fragment }
        fun fragment(fragment: String?) = setFragment(fragment)

        /** Sets the icon resource ([iconRes]). */
        @JvmName("iconResOf") fun setIconRes(@DrawableRes iconRes: Int?) { this.iconRes = iconRes }
        /**
         * icon and iconRes both set the same icon resource.
         */
        fun icon(@DrawableRes iconRes: Int?) = setIconRes(iconRes)
        fun iconRes(@DrawableRes iconRes: Int?) = setIconRes(iconRes)

        /** Sets when a present section can be edited ([editable]). */
        @JvmName("editableOf") fun setEditable(editable: ((RenderModule) -> Boolean)?) { this.editable = editable }
        /**
         * Passing null clears the callback, so every module counts as editable again.
         */
        fun editable(editable: ((RenderModule) -> Boolean)?) = setEditable(editable)

        /** Sets which modules have this section ([present]). */
        @JvmName("presentOf") fun setPresent(present: ((RenderModule) -> Boolean)?) { this.present = present }
        fun present(present: ((RenderModule) -> Boolean)?) = setPresent(present)
        /**
         * visibleIf and visibleWhen set the present callback, not the editable one that the
         * section's isVisible reads.
         */
        fun visibleIf(present: ((RenderModule) -> Boolean)?) = setPresent(present)
        fun visibleWhen(present: ((RenderModule) -> Boolean)?) = setPresent(present)

        /** Sets the weight of the section ([weight]). */
        @JvmName("weightOf") fun setWeight(weight: ((RenderModule?) -> ModuleSectionWeight?)?) { this.weight = weight }
        fun weight(weight: ((RenderModule?) -> ModuleSectionWeight?)?) = setWeight(weight)

        /** Sets the settings of the section, replacing any set before ([settings]). */
        @JvmName("settingsOf") fun setSettings(settings: List<ModuleSetting<*>>) { this.settings = settings }
        /**
         * This replaces the list, so it drops anything added earlier with addSettings.
         */
        fun settings(settings: List<ModuleSetting<*>>) = setSettings(settings)

        /** Adds [settings] after those set before. */
        fun addSettings(settings: List<ModuleSetting<*>>) { this.settings = this.settings + settings }

        /**
         * Settings are checked in list order, and the first bad key throws
         * IllegalArgumentException so no section is built; two settings keyed "txt_size" fail on
         * the second one.
         */
        fun build(): ModuleSection {
            val settingsMap = mutableMapOf<String, ModuleSetting<*>>()
            settings.forEach {
                // Duplicate keys fail at build time rather than silently overwriting an earlier
                // setting.
                require(!settingsMap.containsKey(it.keyValue)) {
                    "Setting with key ${it.keyValue} already present!"
                }
                // Keys must start with the prefix derived from the module prefix, when there is one
                val keyPrefix = prefix.toKeyPrefix()
                require(keyPrefix == null || it.keyValue.startsWith(keyPrefix)) {
                    "Setting with key: ${it.keyValue} does not start with prefix: $keyPrefix"
                }
                // A new map from mutableMapOf keeps insertion order, so settings stay in the order
                // they were given.
                settingsMap[it.keyValue] = it
            }
            // Exposed read-only so that callers cannot add or remove settings after the checks
            // above.
            val settingsProtected: Map<String, ModuleSetting<*>> = settingsMap.toReadOnlyMap()

            // The callbacks are passed by reference, so the section runs the same lambdas the
            // block set.
            return ModuleSection(
                id,
                prefix,
                nameRes,
                fragment,
                iconRes,
                editable,
                present,
                weight,
                hasChildren,
                settingsProtected
            )
        }

        companion object {
            /**
             * The Builder constructor is private, so this and its aliases are the only way to make
             * a section, each with a fresh builder.
             */
            fun create(
                id: String,
                init: Builder.() -> Unit
            ): ModuleSection {
                // init runs before build, so every field set in the block is seen by the
                // validation.
                return with(Builder(id)) {
                    init()
                    build()
                }
            }

            /** The same as [create]. */
            fun moduleSection(id: String, init: Builder.() -> Unit): ModuleSection = create(id, init)

            /** The same as [create]. */
            fun build(id: String, init: Builder.() -> Unit): ModuleSection = create(id, init)

            /** The same as [create], called as `factory(id) { ... }`. */
            operator fun invoke(id: String, init: Builder.() -> Unit): ModuleSection = create(id, init)

            /** This companion, for the `Builder.factory.create(...)` spelling. */
            val factory: Companion get() = this
        }
    }

    /**
     * A shorter entry point that forwards to Builder.create.
     */
    companion object {
        /** Builds the section [id] configured by [configure] ([Builder.create]). */
        fun section(id: String, configure: Builder.() -> Unit): ModuleSection = Builder.create(id, configure)
    }
}
