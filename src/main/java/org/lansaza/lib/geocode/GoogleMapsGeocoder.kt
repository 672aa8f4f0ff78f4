/*
 * Forward and reverse geocoding through the Google Maps Geocoding web API, turning its JSON
 * results into android.location.Address objects. Both public functions build a request URL and
 * pass it to queryGoogleMapsUri. That function adds an API key from a key set built from remote
 * config, and moves to another key when the service reports its query limit. Each result object
 * goes through parseResult. The key set is cached in this object's fields and rebuilt only after
 * remote config has updated, and any failure reaches the caller as null after being logged.
 */
package org.lansaza.lib.geocode

import android.content.Context
import android.location.Address
import com.google.gson.JsonObject
import java.io.IOException
import java.net.URLEncoder
import java.util.Locale
import org.apache.commons.lang3.StringUtils
import org.lansaza.lib.Logger
import org.lansaza.lib.analytics.AnalyticsEvent
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.remoteconfig.KeyRotator
import org.lansaza.lib.remoteconfig.RemoteConfigData
import org.lansaza.lib.remoteconfig.RemoteConfigHelper
import org.lansaza.lib.utils.HttpUtils
import org.lansaza.lib.utils.JsonUtils

/**
 * Get GeoCode information from Google MAPS API
 */
object GoogleMapsGeocoder {
    private const val GOOGLE_MAPS_API_URL = "https://maps.googleapis.com/maps/api"
    private const val GEOCODE_ADDRESS_URL =
        "https://maps.googleapis.com/maps/api/geocode/json?address=%s&ka"
    private const val REVERSE_GEOCODE_URL =
        "https://maps.googleapis.com/maps/api/geocode/json?latlng=%s,%s"
    /**
     * Remote-config update time when the cached key set was built; a later update time forces a
     * rebuild.
     */
    private var remoteConfigTime: Long = 0
    /**
     * Cached key set, shared by all calls and guarded by loadRemoteConfig's lock.
     */
    private var remoteConfig: RemoteConfigData? = null


    /**
     * Geocode an [address] to a list of addresses with latitude/longitude geographical coordinates
     */
    @JvmStatic
    fun geocodeAddress(
        context: Context,
        address: String,
        locale: Locale
    ): List<Address>? {
        // The address is URL-encoded before it is inserted.
        val url = String.format(Locale.US, GEOCODE_ADDRESS_URL, URLEncoder.encode(address, "UTF-8"))
        // A missing or empty results array is turned into an exception, so like every other
        // failure it ends in the catch and yields null.
        return try {
            val response = queryGoogleMapsUri(context, url, locale)
            val results = response?.
                getAsJsonArray("results")
                ?.takeIf { it.size() > 0 }

            if (results == null)
                throw IllegalArgumentException("Unable to resolve address")

            // One Address per result, in the API's order.
            results.map { parseResult(it.asJsonObject, locale) }
        } catch (e: Exception) {
            Logger.errorWithCause(logTag, "Unable to resolve location from Google Maps API", e)
            return null
        }
    }

    /**
     * Synchronized so concurrent callers cannot interleave the null/time check with the rebuild
     * and assignment.
     */
    @Synchronized
    private fun loadRemoteConfig(): RemoteConfigData {
        val lastUpdated = RemoteConfigHelper.getLastUpdateTime()
        // Rebuilds on first use or after a refresh, e.g. last update 5000 against a stored 4000
        // triggers a rebuild, while 4000 against 4000 reuses the cached set.
        if (remoteConfig == null || lastUpdated > remoteConfigTime) {
            remoteConfig = KeyRotator.Builder()
                .addGroupRange("google_maps_key_alt", "rnd1", 0, 0)
                .addGroup("google_maps_key_main", "app")
                .build()
            remoteConfigTime = lastUpdated;
        }
        // Safe to force: the branch above assigns remoteConfig whenever it was null.
        return remoteConfig!!
    }

    @Throws(IOException::class)
    private fun queryGoogleMapsUri(
        context: Context,
        uri: String,
        locale: Locale,
        retry: Int = 2
    ): JsonObject? {
        // With the default retry of 2, two over-limit or null responses in a row use up the loop
        // and reach the IOException at the end.
        repeat(retry) {
            // With no key available the request is not sent, and null is returned, which both
            // callers handle as no results.
            if (loadRemoteConfig().peekValue() == null) return null
            val response = HttpUtils
                .httpCall(context, "$uri&key=${loadRemoteConfig().peekValue()}") {
                    url("$uri&key=${loadRemoteConfig().groupId}")
                    language(locale.language)
                    useCache(false)
                    timeout(60)
                }
                .execute()

            // A null response uses up this attempt and the loop moves on.
            if (response != null) {
                val body = response.body?.string()
                // On query limit, disable the current key and retry
                if (body?.contains("OVER_QUERY_LIMIT") == true) {
                    loadRemoteConfig().consumeValue(true)
                    // Ends only this iteration, so the next attempt peeks the key again after it
                    // was consumed.
                    return@repeat
                }
                // Checked only after the over-limit test; an empty body throws at once instead of
                // retrying.
                if (body.isNullOrEmpty()) throw IOException("Invalid response")
                return JsonUtils.fromJson(body, JsonObject::class.java)
            }
        }
        throw IOException("Failed query to: $uri")
    }

    /**
     * Coordinates come from geometry.location, and each Address field takes the first component in
     * address_components that carries a matching type.
     */
    private fun parseResult(result: JsonObject, locale: Locale): Address {
        val ix = Address(locale).apply {
            // A result without geometry.location throws here, which the public callers catch and
            // turn into null.
            longitude = result.getAsJsonObject("geometry").getAsJsonObject("location").get("lng").asDouble
            latitude = result.getAsJsonObject("geometry").getAsJsonObject("location").get("lat").asDouble
        }

        var premise = ""
        var route = ""
        var streetNumber = ""

        result.getAsJsonArray("address_components")?.forEach { n ->
            val cobj = n.asJsonObject ?: return@forEach
            // A component without a types array is skipped.
            val types = cobj.getAsJsonArray("types")
                ?.map { t -> t.asString }
                ?.toHashSet() ?: return@forEach
            if (ix.locality.isNullOrBlank() && types.contains("locality")) {
                ix.locality = cobj.get("long_name")?.asString
            }
            // Filled only when no earlier component supplied a locality, and within one component
            // the locality type is checked first.
            if (ix.locality.isNullOrBlank() && types.contains("postal_town")) {
                ix.locality = cobj.get("long_name")?.asString
            }
            if (ix.countryName.isNullOrBlank() && types.contains("country")) {
                ix.countryName = cobj.get("long_name")?.asString
            }
            if (ix.countryCode.isNullOrBlank() && types.contains("country")) {
                ix.countryCode = cobj.get("short_name")?.asString
            }
            if (ix.subLocality.isNullOrBlank() && types.contains("sublocality")) {
                ix.subLocality = cobj.get("long_name")?.asString
            }
            if (ix.subThoroughfare.isNullOrBlank() && types.contains("neighborhood")) {
                ix.subThoroughfare = cobj.get("long_name")?.asString
            }
            if (ix.adminArea.isNullOrBlank() && types.contains("administrative_area_level_1")) {
                ix.adminArea = cobj.get("long_name")?.asString
            }
            // Whichever of level 2 or level 3 appears first fills subAdminArea.
            if (ix.subAdminArea.isNullOrBlank()
                && (types.contains("administrative_area_level_2") || types.contains("administrative_area_level_3"))
            ) {
                ix.subAdminArea = cobj.get("long_name")?.asString
            }
            if (ix.postalCode.isNullOrBlank() && types.contains("postal_code")) {
                ix.postalCode = cobj.get("long_name")?.asString
            }
            if (premise.isBlank() && types.contains("premise")) {
                premise = cobj.get("long_name")?.asString ?: ""
            }
            if (route.isBlank() && types.contains("route")) {
                route = cobj.get("long_name")?.asString ?: ""
            }
            if (streetNumber.isBlank() && types.contains("street_number")) {
                streetNumber = cobj.get("long_name")?.asString ?: ""
            }
        }

        ix.setAddressLine(0, premise)

        // E.g. route "Main St" with number "12" and no premise gives formatNameAndNumber("Main
        // St", "12"); with premise "Tower A" as well the second argument becomes "Tower A/12"; a
        // route alone stays as it is.
        if (!StringUtils.isBlank(route)) {
            if (premise.isBlank()) {
                if (!streetNumber.isBlank()) {
                    route = GeocodeHelper.formatNameAndNumber(route, streetNumber)
                }
            } else {
                if (StringUtils.isBlank(streetNumber)) {
                    route = GeocodeHelper.formatNameAndNumber(route, premise)
                } else {
                    route = GeocodeHelper.formatNameAndNumber(route, "$premise/$streetNumber")
                }
            }
            ix.setAddressLine(0, route)
        }
        return ix
    }

    @JvmStatic
    fun reverseGeocode(
        context: Context,
        latitude: Double,
        longitude: Double,
        locale: Locale
    ): Address? {
        val url = String.format(Locale.US, REVERSE_GEOCODE_URL, latitude, longitude)

        return try {
            val response = queryGoogleMapsUri(context, url, locale)
            val results = response?.
                getAsJsonArray("results")
                ?.takeIf { it.size() > 0 }

            // Only the first result is used.
            val result = results
                ?.get(0)
                ?.asJsonObject
            // The analytics event is sent only when a result was parsed, and a missing result
            // throws into the catch and returns null.
            result?.let {
                parseResult(it, locale)
            }?.also {
                AnalyticsEvent(context, "geocode_reverse")
                    .withSuccess(true)
                    .withProvider("Google")
                    .withSource("Google")
                    .send()
            } ?: throw IllegalArgumentException("Unable to resolve address")
        } catch (e: Exception) {
            Logger.errorWithCause(logTag, "Unable to resolve location from Google Maps API", e)
            null
        }
    }
}
