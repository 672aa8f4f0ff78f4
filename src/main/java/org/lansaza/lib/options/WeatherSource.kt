/*
 * Lists weather providers with per-provider forecast figures and feature checks, and writes each
 * one to a Parcel and reads it back by ordinal. The three figure getters throw for PLUGIN, so
 * callers must handle that case before reading them. label reads the stored source label from
 * WeatherSettings for PLUGIN and uses the default label for every other provider.
 */
package org.lansaza.lib.options

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import annotations.LegacyOption
import org.lansaza.config.WeatherSettings
import org.lansaza.lib.utils.Labeled

enum class WeatherSource : Labeled, Parcelable {
    OWM,
    @LegacyOption YAHOO,
    YRNO,
    @LegacyOption DARKSKY,
    ACCU,
    WEATHERBIT,
    WILLY,
    PLUGIN;

    // Forecast days
    val forecastDays: Int
        get() = when (this) {
            OWM -> 14
            YAHOO -> 10
            YRNO -> 7
            DARKSKY -> 8
            ACCU -> 10
            WEATHERBIT -> 16
            WILLY -> 7
            else -> throw IllegalArgumentException("Provider not supported")
        }

    // Hourly forecast
    val hourlyForecast: Int
        get() = when (this) {
            OWM -> 120
            YAHOO -> 0
            YRNO -> 48
            DARKSKY -> 48
            ACCU -> 72
            WEATHERBIT -> 48
            WILLY -> 0
            else -> throw IllegalArgumentException("Provider not supported")
        }

    // Hourly step
    val hourlyStep: Int
        get() = when (this) {
            OWM -> 3
            YAHOO -> 0
            YRNO -> 1
            DARKSKY -> 1
            ACCU -> 1
            WEATHERBIT -> 1
            WILLY -> 0
            else -> throw IllegalArgumentException("Provider not supported")
        }

    fun hasPrecipitations(): Boolean = when (this) {
        YRNO -> true
        OWM -> true
        DARKSKY -> true
        ACCU -> true
        WEATHERBIT -> true
        WILLY -> true
        else -> false
    }

    fun hasChanceOfRain(): Boolean = when (this) {
        DARKSKY -> true
        ACCU -> true
        WEATHERBIT -> true
        WILLY -> true
        else -> false
    }

    /**
     * This covers the same four providers as hasChanceOfRain.
     */
    fun requiresPlugin(): Boolean = when (this) {
        DARKSKY -> true
        ACCU -> true
        WEATHERBIT -> true
        WILLY -> true
        else -> false
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Only the ordinal is written, so reordering or inserting constants changes what CREATOR
        // decodes from parcels written earlier.
        dest.writeInt(this.ordinal)
    }

    fun getExtraInfo(context: Context): String {
        // The context argument is unused; every provider except WILLY returns an empty string.
        return if (this == WILLY) "available only in Australia, falls back to WeatherBit outside" else ""
    }

    override fun label(context: Context): String {
        return if (this == PLUGIN) {
            WeatherSettings.getInstance(context).sourceLabel
        } else {
            super.label(context)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<WeatherSource> = object : Parcelable.Creator<WeatherSource> {
            // An ordinal outside 0..7 throws ArrayIndexOutOfBoundsException.
            override fun createFromParcel(source: Parcel): WeatherSource = WeatherSource.values()[source.readInt()]
            override fun newArray(size: Int): Array<WeatherSource?> = arrayOfNulls(size)
        }
    }
}
