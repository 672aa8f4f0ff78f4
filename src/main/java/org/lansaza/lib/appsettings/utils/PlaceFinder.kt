/*
 * Turns a free-text place name into LocationOption results by asking a chain of web services, each
 * behind the PlaceProvider interface. search tries the providers in order and returns the first
 * non-empty result. Provider exceptions are logged and remembered, and one is rethrown only if no
 * provider gave results. The Google and HERE providers put a key from LazyRemoteConfig into their
 * URL and parse their own JSON shapes. The Nominatim and Komoot providers share
 * findFromGeoJsonUri, which keeps settlement-type GeoJSON features, parses each with parseFeature,
 * drops duplicates and cuts the list to the limit.
 */
package org.lansaza.lib.appsettings.utils

import android.content.Context
import android.net.Uri
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.Locale
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.appendIf
import org.lansaza.lib.extensions.isNetworkAvailable
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.options.LocationOption
import org.lansaza.lib.remoteconfig.LazyRemoteConfig
import org.lansaza.lib.utils.HttpUtils
import org.lansaza.lib.utils.getObjectOrNull
import org.lansaza.lib.utils.getStringOrNull

/**
 * Utility class for finding a [LocationOption] using an external provier
 * like google, here maps or open street maps' nominatim.
 */
object PlaceFinder {

    /**
     * Each provider is created on first access and then shared, so the default list in search
     * reuses the same instances and their key holders.
     */
    val PROVIDER_KOMOOT : PlaceProviderKomoot by lazy { PlaceProviderKomoot() }
    val PROVIDER_NOMINATIM : PlaceProviderNominatim by lazy { PlaceProviderNominatim() }
    val PROVIDER_HERE : PlaceProviderHere by lazy { PlaceProviderHere() }
    val PROVIDER_GOOGLE : PlaceProviderGoogle by lazy { PlaceProviderGoogle() }

    interface PlaceProvider {
        /**
         * An empty list means no match; a thrown exception makes search log it and move on to the
         * next provider.
         */
        fun find(context: Context, query: String, locale: Locale, limit: Int): List<LocationOption>
    }

    /**
     * Searches for a name using the giving [PlaceProvider]s and returns a list of
     * [LocationOption]
     */
    fun search(
        context: Context,
        query: String,
        locale: Locale = Locale.getDefault(),
        limit: Int = 5,
        providers : List<PlaceProvider> = listOf(
            PROVIDER_KOMOOT,
            PROVIDER_NOMINATIM,
            PROVIDER_HERE,
            PROVIDER_GOOGLE
        )
    ): List<LocationOption> {
        // Fails with IllegalArgumentException before any provider is tried.
        require(context.isNetworkAvailable) { "Network not available" }
        // Only the most recent failure is kept; earlier exceptions are logged and then dropped.
        var lastError: Exception? = null
        for (provider in providers) {
            try {
                val res = provider.find(context, query, locale, limit)
                // An empty result is not treated as an error. Example: Komoot throws for locale
                // "es", Nominatim returns empty and HERE returns two items, so those two are
                // returned and the Komoot error is discarded.
                if (res.isNotEmpty()) {
                    return res
                }
            } catch (e: Exception) {
                lastError = e
                Logger.warnWithCause(logTag(), "Unable to use fetch location with provider: $provider", e)
            }
        }
        // Reached only when no provider gave results; if any provider threw, the last exception is
        // rethrown even though others returned empty lists.
        if (lastError != null) {
            throw lastError
        }
        return listOf()
    }

    class PlaceProviderGoogle : PlaceProvider {

        /**
         * Created on the first find call and kept for the life of this provider instance.
         */
        private val keysHolder : LazyRemoteConfig by lazy {
            LazyRemoteConfig {
                addGroupRange("google_maps_key_alt", "rnd1", 0, 0)
                addGroup("google_maps_key_main", "app")
            }
        }

        override fun find(context: Context, query: String, locale: Locale, limit: Int): List<LocationOption> {
            // The placeholders are filled in order with the encoded query, the locale's language
            // code and the peeked key; limit is not used, so the service decides how many results
            // come back.
            val url = String.format(
                google_place_search_url,
                Uri.encode(query),
                locale.language,
                keysHolder.config.peekValue()
            )

            // The request passes the locale language, forceRefresh(false) and a cache window of
            // 1440 minutes, which is 24 hours.
            val response = HttpUtils.httpCall(context, url) {
                language(locale.language)
                forceRefresh(false)
                cacheMinutes(1440)
            }.jsonObject()
            // A null response or a missing "results" array gives an empty list. A result without
            // geometry, location, name, lat or lng throws instead, and search counts that as a
            // failure of this provider.
            return response?.getAsJsonArray("results")?.map {
                val json = it as JsonObject
                val geometry = json.getAsJsonObject("geometry")
                val location = geometry.getAsJsonObject("location")
                // The place name, not a full address, becomes the option's label.
                val address = json.get("name").asString
                LocationOption.create(
                    address,
                    location.get("lat").asDouble,
                    location.get("lng").asDouble,
                    ""
                )
            } ?: listOf()
        }

        companion object {
            private val google_place_search_url =
                "https://maps.googleapis.com/maps/api/place/textsearch/json?" +
                "query=%s&" +
                "sensor=false&" +
                "language=%s&" +
                "inputtype=textquery&" +
                "type=locality&" +
                "key=%s"
        }

    }

    class PlaceProviderHere : PlaceProvider {

        private val keysHolder : LazyRemoteConfig by lazy {
            LazyRemoteConfig {
                addGroup("here_maps_key_main", "app")
            }
        }

        override fun find(context: Context, query: String, locale: Locale, limit: Int): List<LocationOption> {
            val url = String.format(
                here_find_url,
                Uri.encode(query),
                locale.language,
                keysHolder.config.peekValue()
            )

            val response = HttpUtils.httpCall(context, url) {
                language(locale.language)
                forceRefresh(false)
                cacheMinutes(1440)
            }.jsonObject()

            // As with Google, a missing "items" array gives an empty list, while an item without
            // position, address, label, lat or lng throws.
            return response?.getAsJsonArray("items")?.map {
                val json = it as JsonObject
                val position = json.getAsJsonObject("position")
                val address = json.getAsJsonObject("address")
                LocationOption.create(
                    address.get("label").asString,
                    position.get("lat").asDouble,
                    position.get("lng").asDouble,
                    ""
                )
            } ?: listOf()
        }

        companion object {
            private val here_find_url =
                "https://geocode.search.hereapi.com/v1/geocode?" +
                "q=%s&" +
                "lang=%s&" +
                "apiKey=%s"
        }

    }

    class PlaceProviderNominatim : PlaceProvider {

        override fun find(context: Context, query: String, locale: Locale, limit: Int): List<LocationOption> {
            // The query goes into the URL path. String.format ignores the extra limit argument
            // because the template has only two placeholders, so up to 20 features are requested
            // and findFromGeoJsonUri trims them to limit.
            val url = String.format(
                nominatim_find_url,
                Uri.encode(query),
                locale.language,
                limit
            )
            return findFromGeoJsonUri(context, url, locale, limit)
        }

        companion object {
            private val nominatim_find_url =
                "https://nominatim.openstreetmap.org/search/%s?" +
                "format=geojson&" +
                "limit=20&" +
                "accept-language=%s"
        }
    }

    class PlaceProviderKomoot : PlaceProvider {

        override fun find(context: Context, query: String, locale: Locale, limit: Int): List<LocationOption> {
            // For a locale such as "es" this throws IllegalArgumentException, and search then
            // falls through to the next provider.
            require(supportedLanguages.contains(locale.language)) {
                "Language ${locale.language} not supported, supported: $supportedLanguages"
            }

            val url = String.format(
                komoot_find_url,
                Uri.encode(query),
                locale.language,
                limit
            )

            return findFromGeoJsonUri(context, url, locale, limit)
        }

        companion object {
            private val supportedLanguages  = listOf("en", "fr", "de", "it")

            private val komoot_find_url =
                "https://photon.komoot.io/api/?" +
                "q=%s&" +
                "lang=%s&" +
                "limit=20"
        }
    }

    /**
     * Shared by the Komoot and Nominatim providers, whose responses are both GeoJSON feature
     * collections.
     */
    private fun findFromGeoJsonUri(
        context: Context,
        uri: String,
        locale: Locale,
        limit: Int
    ): List<LocationOption> {
        val data = HttpUtils.httpCall(context, uri) {
            language(locale.language)
            forceRefresh(false)
            cacheMinutes(1440)
        }.jsonObject()
        // Unlike the Google and HERE parsers, a null or feature-less response throws here, so
        // search records it as lastError instead of seeing an empty list.
        require(data != null && data.has("features")) { "Response empty or not valid" }
        // The !! cannot trigger, because require has already rejected a null response.
        return data!!.getAsJsonArray("features")
            .filter {
                // osm_value is read first and type second, so one filter covers both response
                // shapes; a feature without properties gives null and is dropped.
                val type = it.getObjectOrNull("properties")?.let { properties ->
                    properties.getStringOrNull("osm_value") ?: properties.getStringOrNull("type")
                }
                when (type) {
                    "city", "town", "administrative" -> true
                    else -> false
                }
            }
            .map { parseFeature(it) }
            .distinctBy { it.key() }
            .take(limit)
    }

    /**
     * Parses a [JsonElement] of a GeoJson object and returns a [LocationOption]
     */
    private fun parseFeature(root: JsonElement): LocationOption {
        // A feature missing geometry or coordinates throws here, and that exception leaves the
        // provider's find.
        val position = root.asJsonObject
            .getAsJsonObject("geometry")
            .getAsJsonArray("coordinates")
            .map { it.asDouble }

        val properties = root.asJsonObject.getAsJsonObject("properties")
        // Nominatim supplies display_name. Otherwise the label is built from name plus state and
        // country when they are present, e.g. name "Lyon", state "Auvergne-Rhône-Alpes", country
        // "France" gives "Lyon, Auvergne-Rhône-Alpes, France". A missing name throws.
        val address =  properties.getStringOrNull("display_name")
            ?: StringBuilder()
                .append(properties.get("name").asString)
                .appendIf(
                    !properties.getStringOrNull("state").isNullOrEmpty(),
                    ", ${properties.getStringOrNull("state")}"
                )
                .appendIf(
                    !properties.getStringOrNull("country").isNullOrEmpty(),
                    ", ${properties.getStringOrNull("country")}"
                )
                .toString()

        // Keeps at most three lines, skipping purely numeric ones
        val short_address = address.split("\n")
            .map { it.trim() }
            .filter { it.toIntOrNull() == null }
            .take(3)
            .joinToString("\n")

        // GeoJSON stores coordinates as longitude then latitude, so position[1] is passed as
        // latitude and position[0] as longitude.
        return LocationOption.create(
            short_address,
            position[1],
            position[0],
            ""
        )
    }

}
