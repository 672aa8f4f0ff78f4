/*
 * One weather plugin's settings entry, read from JSON by Gson under the keys of its SerializedName
 * annotations. Every parameter has a default, so Kotlin also generates a no-argument constructor.
 * A key missing from the JSON therefore keeps its default, e.g. hourlyStep stays 24.
 */
package org.lansaza.lib.weather

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * A third-party weather plugin chosen as weather source, with what its data offers; stored in
 * the settings as JSON.
 */
data class WeatherPlugin(
    @SerializedName("name")
    val name: String = "",

    @SerializedName("label")
    private val label: String = "",

    @SerializedName("package")
    val packageName: String = "",

    @SerializedName("chance_of_rain")
    val chanceOfRain: Boolean = false,

    @SerializedName("precipitation")
    val precipitation: Boolean = false,

    @SerializedName("hourly_step")
    val hourlyStep: Int = 24
) {

    /**
     * getLabel and getSourceLabel both return the private label.
     */
    fun getLabel(): String = label

    fun getSourceLabel(): String = label

    fun getSourceName(): String = name

    fun hasRainChance(): Boolean = chanceOfRain

    fun hasPrecipitation(): Boolean = precipitation

    companion object {

        /**
         * Reads a plugin from its JSON; returns null for an empty text.
         */
        @JvmStatic
        fun fromJson(json: String?): WeatherPlugin? =
            if (json.isNullOrEmpty()) null else Gson().fromJson(json, WeatherPlugin::class.java)

        /**
         * Same as [fromJson].
         */
        @JvmStatic
        fun parse(json: String?): WeatherPlugin? = fromJson(json)
    }
}
