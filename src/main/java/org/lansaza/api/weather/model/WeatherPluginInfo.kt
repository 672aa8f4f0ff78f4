package org.lansaza.api.weather.model

/**
 * What the weather parcels of this version carry beyond the basic fields.
 */
object WeatherPluginInfo {

    /**
     * True: parcels carry the cloud cover after the basic fields.
     */
    @JvmStatic
    fun supportsFirstExtraField(): Boolean = true

    /**
     * True: parcels carry the UV index after the cloud cover.
     */
    @JvmStatic
    fun supportsSecondExtraField(): Boolean = true
}
