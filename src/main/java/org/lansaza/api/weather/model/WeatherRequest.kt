/*
 * Built only through Builder, which starts from latitude and longitude 0.0 and language "en", with
 * no address parts. build copies the builder's current values, so one builder can produce several
 * requests.
 */
package org.lansaza.api.weather.model

/**
 * What a weather provider is asked for: a position, the language of the texts and, when known,
 * the address around it.
 */
class WeatherRequest private constructor(
    val latitude: Double,
    val longitude: Double,
    val language: String,
    val city: String?,
    val region: String?,
    val country: String?,
    val postalCode: String?,
    val street: String?
) {

    /** An id of the request's place: its coordinates to 3 decimals ("45.071,7.686"). */
    val locationId: String
        get() = String.format(java.util.Locale.ROOT, "%.3f,%.3f", latitude, longitude)

    /** The language code, same as [language]. */
    val lang: String
        get() = language

    class Builder {
        private var latitude = 0.0
        private var longitude = 0.0
        private var language = "en"
        private var city: String? = null
        private var region: String? = null
        private var country: String? = null
        private var postalCode: String? = null
        private var street: String? = null

        fun latitude(latitude: Double) = apply { this.latitude = latitude }
        fun longitude(longitude: Double) = apply { this.longitude = longitude }
        /**
         * A null language falls back to "en" rather than being stored.
         */
        fun language(language: String?) = apply { this.language = language ?: "en" }
        fun city(city: String?) = apply { this.city = city }
        fun region(region: String?) = apply { this.region = region }
        fun country(country: String?) = apply { this.country = country }
        fun postalCode(postalCode: String?) = apply { this.postalCode = postalCode }
        fun street(street: String?) = apply { this.street = street }

        /**
         * Nothing is checked: an unset position builds a request for 0.0, 0.0, whose locationId is
         * "0.000,0.000".
         */
        fun build() = WeatherRequest(latitude, longitude, language, city, region, country, postalCode, street)
    }

    /**
     * Leaves out the address parts and prints only position and language.
     */
    override fun toString(): String = "WeatherRequest($latitude, $longitude, $language)"
}
