/*
 * Wraps a failure to get weather data, carrying either a message or the underlying cause.
 */
package org.lansaza.lib.weather

/**
 * Thrown when weather data cannot be had (no location, provider error, network failure).
 */
class WeatherException : Exception {
    constructor(message: String?) : super(message)
    constructor(cause: Throwable?) : super(cause)
}
