/*
 * Carries why air quality data could not be had, as a message or a cause.
 */
package org.lansaza.lib.aqi

/**
 * Thrown when air quality data cannot be had (no location, provider error, network failure).
 */
class AqException : Exception {
    constructor(message: String?) : super(message)
    constructor(cause: Throwable?) : super(cause)
}
