package org.lansaza.lib.aqi

/**
 * What an air quality provider is asked for: a position and the language of the texts.
 */
data class AqUpdateRequest(
    val latitude: Double,
    val longitude: Double,
    val language: String
)
