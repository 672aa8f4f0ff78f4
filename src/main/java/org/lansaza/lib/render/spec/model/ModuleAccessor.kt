package org.lansaza.lib.render.spec.model

import org.lansaza.lib.render.RenderModule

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
}
