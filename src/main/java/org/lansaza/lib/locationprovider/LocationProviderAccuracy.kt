/*
 * Listed from the most precise and power-hungry fixes down to fixes that use no power.
 */
package org.lansaza.lib.locationprovider

/**
 * How precise (and power hungry) the location fixes asked of a provider are, from the most
 * precise to passive fixes only. Matches the Priority values of the location providers.
 */
enum class LocationProviderAccuracy {
    HIGH_ACCURACY,
    MID_POWER,
    LOW_POWER,
    NO_POWER,
}
