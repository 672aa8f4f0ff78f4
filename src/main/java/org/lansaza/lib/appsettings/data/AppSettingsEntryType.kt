package org.lansaza.lib.appsettings.data

/**
 * The type of an app settings entry. This is used to define the interface
 */
enum class AppSettingsEntryType {
    /**
     * Generic divider (line)
     */
    SETTINGS_DIVIDER,

    /**
     * List option
     */
    SETTINGS_OPTION,

    /**
     * Simple on/off option with switch
     */
    SETTINGS_SWITCH,

    /**
     * Header label
     */
    SETTINGS_HEADER,

    /**
     * Version info
     */
    SETTINGS_VERSION_INFO,

    /**
     * Notice entry
     */
    SETTINGS_NOTICE,

    /**
     * Warning message
     */
    SETTINGS_WARNING,

    /**
     * Weather plugin selector
     */
    SETTINGS_WEATHER_PLUGIN,


}
