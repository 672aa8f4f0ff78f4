/*
 * Models one weather backend reply for Gson: a required result code and provider, with an optional
 * message, station and time, and current, daily and hourly readings.
 */
package org.lansaza.api.weather.model

import com.google.gson.annotations.SerializedName

/**
 * Only code and provider must be given when built in Kotlin, and time then defaults to
 * construction time in epoch milliseconds.
 */
data class WeatherBackendResponse(
    @SerializedName("code")
    val code: WeatherBackendResponseCode,
    @SerializedName("provider")
    val provider: String,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("station")
    val station: String? = null,
    @SerializedName("time")
    val time: Long = System.currentTimeMillis(),
    @SerializedName("current")
    val current: WeatherBackendResponseInstant? = null,
    @SerializedName("daily")
    val daily: Array<WeatherBackendResponseInstant>? = null,
    @SerializedName("hourly")
    val hourly: Array<WeatherBackendResponseInstant>? = null
)
