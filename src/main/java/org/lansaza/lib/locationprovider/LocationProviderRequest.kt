package org.lansaza.lib.locationprovider

/**
 * What location updates to ask a provider for: the accuracy, how often, how long fixes may be
 * batched before delivery, and the least movement worth an update.
 */
data class LocationProviderRequest(
    val accuracy: LocationProviderAccuracy,
    val intervalMillis: Long,
    val maxWaitTimeMillis: Long,
    val minDistanceMeters: Float,
)
