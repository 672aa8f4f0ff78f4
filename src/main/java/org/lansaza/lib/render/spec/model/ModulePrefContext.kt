package org.lansaza.lib.render.spec.model

/**
 * This enumeration defines the type of preference context a setting can be bind.
 */
enum class ModulePrefContext {
    /**
     * The setting has no associated preference
     */
    CORE,

    /**
     * The setting has an associated preference saved on disk
     */
    GLOBAL,

    /**
     * The setting has an associated preference saved in the source data
     * of emitting events
     */
    FLOW
}
