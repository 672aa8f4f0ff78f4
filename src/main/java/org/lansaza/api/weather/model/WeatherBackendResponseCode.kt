/*
 * Outcome of a backend reply; Gson maps constants by name.
 */
package org.lansaza.api.weather.model

enum class WeatherBackendResponseCode {
    SUCCESS,
    FORBIDDEN,
    ERROR
}
