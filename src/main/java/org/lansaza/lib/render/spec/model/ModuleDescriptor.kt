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
class ModuleDescriptor private constructor(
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

    val settingsValues: Collection<ModuleSetting<*>> get() = settings.values

    fun getName(context: Context) = if (nameRes != 0) context.getString(nameRes) else ""

    fun getVisibleSettings(renderModule: RenderModule, valueReader: ModuleAccessor): Collection<ModuleSetting<*>> =
        getActiveSettings(renderModule).filter { it.isVisible(valueReader) }

    fun getActiveSettings(renderModule: RenderModule): Collection<ModuleSetting<*>> =
        settings.values.filter { it.isSupported(renderModule) }

    fun getSectionWeight(renderModule: RenderModule? = null): ModuleSectionWeight {
        // A weight callback wins when it returns non-null; returning null falls back to the
        // prefix-based default.
        weight?.invoke(renderModule)?.let { return it }
        // The "internal" prefix makes a module INTERNAL, and any other prefix makes it NORMAL.
        if (prefix == "internal") {
            return ModuleSectionWeight.INTERNAL
        }
        return ModuleSectionWeight.NORMAL
    }

    fun isEditable(renderModule: RenderModule): Boolean {
        // With no callback, every module counts as editable.
        return editable?.invoke(renderModule) ?: true
    }

    fun isPresent(renderModule: RenderModule): Boolean {
        // With no callback, every module counts as present.
        return present?.invoke(renderModule) ?: true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return id == (other as? ModuleDescriptor)?.id
    }

    override fun toString(): String {
        return "${this::class.java.simpleName} (id=$id, prefix=$prefix)"
    }

    /**
     * Only reachable through create, so every descriptor is produced by build() and passes its key
     * checks.
     */
    class Builder private constructor(val id: String) {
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

        fun build(): ModuleDescriptor {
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
                settingsMap[it.keyValue] = it
            }
            // Exposed read-only so that callers cannot add or remove settings after the checks
            // above.
            val settingsProtected: Map<String, ModuleSetting<*>> = settingsMap.toReadOnlyMap()

            return ModuleDescriptor(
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
            fun create(
                id: String,
                init: Builder.() -> Unit
            ): ModuleDescriptor {
                // init runs before build, so every field set in the block is seen by the
                // validation.
                return with(Builder(id)) {
                    init()
                    build()
                }
            }
        }
    }
}
