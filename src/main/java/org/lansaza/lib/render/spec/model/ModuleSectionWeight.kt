package org.lansaza.lib.render.spec.model

/**
 * An enumeration that defines the internal and default weight of sections
 */
enum class ModuleSectionWeight {
    /**
     * Ordered from most to least important, so sorting by ordinal puts CORE first and LOWEST last.
     */
    CORE,
    INTERNAL,
    HIGHEST,
    HIGHER,
    HIGH,
    NORMAL,
    LOW,
    LOWER,
    LOWEST,
}
