/*
 * Holds one weather reading, used for the current, daily and hourly entries of
 * WeatherBackendResponse, with each field bound to its JSON key through Gson's SerializedName.
 */
package org.lansaza.api.weather.model

import com.google.gson.annotations.SerializedName

/**
 * Only time and code are required; every other value is nullable and defaults to null, so a
 * reading can carry any subset, such as tMax and tMin without temp, and uv is the one integer
 * measurement.
 */
data class WeatherBackendResponseInstant(
    @SerializedName("time")
    val time: Long,
    @SerializedName("code")
    val code: String,
    @SerializedName("condition")
    val condition: String? = null,
    @SerializedName("hum")
    val hum: Float? = null,
    @SerializedName("press")
    val press: Float? = null,
    @SerializedName("wSpeed")
    val wSpeed: Float? = null,
    @SerializedName("wDir")
    val wDir: Float? = null,
    @SerializedName("pProb")
    val pProb: Float? = null,
    @SerializedName("pAmount")
    val pAmount: Float? = null,
    @SerializedName("cCover")
    val cCover: Float? = null,
    @SerializedName("uv")
    val uv: Int? = null,
    @SerializedName("temp")
    val temp: Float? = null,
    @SerializedName("feels")
    val feels: Float? = null,
    @SerializedName("dew")
    val dew: Float? = null,
    @SerializedName("tMax")
    val tMax: Float? = null,
    @SerializedName("tMin")
    val tMin: Float? = null,
    @SerializedName("feelsMax")
    val feelsMax: Float? = null,
    @SerializedName("feelsMin")
    val feelsMin: Float? = null
)
