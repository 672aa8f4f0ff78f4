package org.lansaza.lib.render.spec.model

import org.lansaza.lib.render.RenderModule

/** The reader of a module's values that setting rules get; the same as [ModuleAccessor]. */
typealias ModuleContext = ModuleAccessor

/** The reader of a module's values that setting rules get; the same as [ModuleAccessor]. */
typealias ModuleValueAccessor = ModuleAccessor

open class ModuleAccessor(renderModule: RenderModule) {

    val primaryModule: RenderModule = renderModule

    /** Currently the same module as the `primaryModule`.  */
    val secondaryModule: RenderModule = renderModule

    /**
     * Reads go through secondaryModule, which is the same instance as primaryModule.
     */
    fun <T : Enum<T>> readEnum(enumType: Class<T>, name: String?): T {
        return secondaryModule.getEnum(enumType, name)
    }

    fun readFloat(key: String): Float {
        return secondaryModule.getFloat(key)
    }

    // The same reads under the other spellings the setting rules use.

    /** The enum value of the setting [name] ([readEnum]). */
    fun <T : Enum<T>> option(enumType: Class<T>, name: String?): T = readEnum(enumType, name)

    /** The enum value of the setting [name] ([readEnum]). */
    fun <T : Enum<T>> getValue(enumType: Class<T>, name: String?): T = readEnum(enumType, name)

    /** The enum value of the setting [name] ([readEnum]). */
    fun <T : Enum<T>> getOption(enumType: Class<T>, name: String?): T = readEnum(enumType, name)

    /** The enum value of the setting [name] ([readEnum]). */
    fun <T : Enum<T>> findSetting(enumType: Class<T>, name: String?): T = readEnum(enumType, name)

    /** The module whose values are read, for rules on where it sits (e.g. on the root). */
    fun getLocation(): RenderModule = secondaryModule
}
