/*
 * Forward and reverse geocoding against the Google Maps Geocoding web API, returning Android
 * Address objects. Both public entry points build a URL and pass it to doRequestWithRetries, which
 * appends an API key from a cached KeyRotator and retries on quota replies. The JSON results are
 * then converted by parseAddress. Any exception along the way is logged and turned into a null
 * return, so callers only ever see a result or null. The key rotator is rebuilt whenever the
 * remote config reports a newer update time.
 */
package org.lansaza.lib.geocode

import android.content.Context
import android.location.Address
import com.google.gson.JsonObject
import java.io.IOException
import java.util.Locale
import org.apache.commons.lang3.StringUtils
import org.lansaza.http.ApiClient
import org.lansaza.lib.AppLog
import org.lansaza.lib.analytics.AnalyticsEvent
import org.lansaza.lib.extensions.LogTags
import org.lansaza.lib.remoteconfig.KeyRotator
import org.lansaza.lib.remoteconfig.RemoteConfigData
import org.lansaza.lib.remoteconfig.RemoteConfigHelper
import org.lansaza.lib.utils.parseOrNull

/**
 * Geocoder based on the Google Maps Geocoding API
 */
object GoogleGeocoder {

    /**
     * Cached rotator and the remote config update time it was built from; both are read and
     * replaced only through loadRemoteConfig.
     */
    private var remoteConfig: KeyRotator? = null
    private var remoteConfigTime: Long = 0

    /**
     * Rebuilds the rotator on first use, or when RemoteConfigHelper reports a later update time
     * than the cached one, so new keys take effect on the next request. Only this getter is
     * synchronized; the returned object is used outside the lock.
     */
    @get:Synchronized
    private val loadRemoteConfig: RemoteConfigData
        get() {
            val thisTime = RemoteConfigHelper.getLastUpdateTime()
            if (remoteConfig == null || thisTime > remoteConfigTime) {
                remoteConfig = KeyRotator.Builder()
                        .addGroupRange("google_maps_key_alt", "rnd1", 0, 0)
                        .addGroup("google_maps_key_main", "app")
                        .build()
                remoteConfigTime = thisTime
            }
            return this.remoteConfig!!
        }

    /**
     * The key parameter is not part of these formats; doRequestWithRetries appends it to the
     * finished URL.
     */
    private val addressUrlFormat = baseUrl + "/geocode/json?address=%s&ka"
    private val reverseUrlFormat = baseUrl + "/geocode/json?latlng=%s,%s"

    /**
     * Resolve a list of [Address] by name
     *
     * @param context the context
     * @param address the location to be resolved
     * @param locale  the [Locale]
     * @return a list of addresses or null
     */
    @JvmStatic
    fun geocodeAddress(context: Context, address: String, locale: Locale): List<Address>? {
        // Locale.US keeps formatting independent of the device locale, and two request attempts
        // are allowed.
        val url = String.format(Locale.US, addressUrlFormat, address)
        return try {
            doRequestAddress(context, url, locale, 2)
        } catch (e: Exception) {
            AppLog.warnWithCause(LogTags.logTag(GoogleGeocoder), "Unable to resolve location from Google Maps API", e)
            null
        }
    }

    /**
     * Returns every result, parsed in order. A missing response, a missing results array and an
     * empty one all become an IllegalArgumentException. One result that parseAddress cannot read
     * aborts the whole list, so geocodeAddress returns null in each of these cases.
     */
    @Throws(Exception::class)
    private fun doRequestAddress(context: Context, url: String, locale: Locale, retries: Int): List<Address>? {
        var result: List<Address>? = null
        val response = doRequestWithRetries(context, url, locale, retries)
        if (response != null) {
            result = response.getAsJsonArray("results")
                ?.map { result -> parseAddress(result.asJsonObject, locale) }
        }
        if (result == null || result.isEmpty()) {
            throw IllegalArgumentException("Unable to resolve address")
        }
        return result
    }

    /**
     * Make API request and retry on failures/limits
     *
     * @param context
     * @param url     the URL
     * @param retries number of retries
     * @return the json or null
     * @throws IOException
     */
    @Throws(IOException::class)
    private fun doRequestWithRetries(context: Context, url: String, locale: Locale, retries: Int): JsonObject? {
        // Each pass re-reads the key through peekValue, so after consumeValue on a quota reply the
        // next pass sends whatever value the rotator now peeks. With retries = 2 and two quota
        // replies the loop ends and throws the IOException below.
        for (i in 0 until retries) {
            // With no key available no request is made; returning null makes both callers throw
            // and then return null.
            if (loadRemoteConfig.peekValue() == null) {
                return null
            }
            val response = ApiClient.httpCall(context, url + "&key=" +
                    loadRemoteConfig.peekValue()) {
                // The payload pairs the URL with the rotator's groupId, not with the key value
                // sent in the request URL.
                setPayload(url + "&key=" + loadRemoteConfig.groupId)
                setLanguage(locale.language)
                setWithUserAgent(false)
                setCacheMinFresh(60)
            }.execute()
            // A null response uses up an attempt without rotating the key.
            if (response != null) {
                val json = response.body?.string()
                // Only the quota marker triggers rotation and another attempt; any other body,
                // including an API error status, is parsed and returned at once.
                if (json != null && json.contains("OVER_QUERY_LIMIT")) {
                    // Try with other key if you have...
                    loadRemoteConfig.consumeValue(false)
                } else {
                    // An empty body fails immediately instead of being retried.
                    if (json == null || json.isEmpty()) {
                        throw IOException("Invalid response")
                    }
                    return json.parseOrNull(JsonObject::class.java)
                }
            }
        }
        // Reached only when every attempt got a null response or a quota reply.
        throw IOException("Failed query to: " + url)
    }

    /**
     * Parses returned json into a valid [Address] object
     *
     * @param json   the geocoder returned object
     * @param locale the locale
     * @return the [Address] object
     */
    @Throws(IllegalStateException::class)
    private fun parseAddress(json: JsonObject, locale: Locale): Address {
        // Coordinates are read first, and a result lacking geometry.location.lat or lng throws
        // here.
        val result = Address(locale)
        result.longitude = json.getAsJsonObject("geometry").getAsJsonObject("location").get("lng").asDouble
        result.latitude = json.getAsJsonObject("geometry").getAsJsonObject("location").get("lat").asDouble

        // Each Address field keeps the first non-blank value found while scanning components in
        // order; e.g. components [sublocality "Soho", locality "London", postal_town "Camden"]
        // give locality "London", and the later postal_town is ignored.
        val components = json.getAsJsonArray("address_components")
        var premise = ""
        var route = ""
        var streetNumber = ""
        components?.forEach {
            val comp = it.asJsonObject
            it.asJsonObject?.getAsJsonArray("types")
                ?.map { it.asString }?.toHashSet()
                ?.apply {
                    // Locality falls back to postal_town only when no earlier component filled it;
                    // within one component carrying both types, the locality check runs first.
                    if ((result.locality == null || result.locality.isBlank()) && contains("locality")) {
                        result.locality = comp?.get("long_name")?.asString
                    }
                    if ((result.locality == null || result.locality.isBlank()) && contains("postal_town")) {
                        result.locality = comp?.get("long_name")?.asString
                    }
                    // The same country component fills both the long country name and the short
                    // code.
                    if ((result.countryName == null || result.countryName.isBlank()) && contains("country")) {
                        result.countryName = comp?.get("long_name")?.asString
                    }
                    if ((result.countryCode == null || result.countryCode.isBlank()) && contains("country")) {
                        result.countryCode = comp?.get("short_name")?.asString
                    }
                    if ((result.subLocality == null || result.subLocality.isBlank()) && contains("sublocality")) {
                        result.subLocality = comp?.get("long_name")?.asString
                    }
                    // Neighborhood names go into subThoroughfare.
                    if ((result.subThoroughfare == null || result.subThoroughfare.isBlank()) && contains("neighborhood")) {
                        result.subThoroughfare = comp?.get("long_name")?.asString
                    }
                    if ((result.adminArea == null || result.adminArea.isBlank()) && contains("administrative_area_level_1")) {
                        result.adminArea = comp?.get("long_name")?.asString
                    }
                    // Either of the two lower administrative levels fills subAdminArea, whichever
                    // appears first.
                    if ((result.subAdminArea == null || result.subAdminArea.isBlank()) &&
                            (contains("administrative_area_level_2") || contains("administrative_area_level_3"))) {
                        result.subAdminArea = comp?.get("long_name")?.asString
                    }
                    if ((result.postalCode == null || result.postalCode.isBlank()) && contains("postal_code")) {
                        result.postalCode = comp?.get("long_name")?.asString
                    }
                    // Premise, route and streetNumber stay local and are used only to build the
                    // address line below.
                    if (premise.isBlank() && contains("premise")) {
                        premise = comp?.get("long_name")?.asString.orEmpty()
                    }
                    if (route.isBlank() && contains("route")) {
                        route = comp?.get("long_name")?.asString.orEmpty()
                    }
                    if (streetNumber.isBlank() && contains("street_number")) {
                        streetNumber = comp?.get("long_name")?.asString.orEmpty()
                    }
                }
        }

        // Default address line is the premise
        result.setAddressLine(0, premise)
        // With a route, the line combines route and number: route "Main St", premise "Tower" and
        // number "5" call formatNameAndNumber("Main St", "Tower/5"), and with only a number the
        // call passes "5". Without a route the line stays the premise, which may be an empty
        // string.
        if (!StringUtils.isEmpty(route)) {
            // Set a better one
            if (!premise.isBlank()) {
                if (!StringUtils.isEmpty(streetNumber)) {
                    route = GeocodeHelper.formatNameAndNumber(route, premise + "/" + streetNumber)
                } else {
                    route = GeocodeHelper.formatNameAndNumber(route, premise)
                }
            } else if (!streetNumber.isBlank()) {
                route = GeocodeHelper.formatNameAndNumber(route, streetNumber)
            }
            result.setAddressLine(0, route)
        }
        return result
    }

    /**
     * Reverse lookup keeps only the first result; the analytics event is sent only when that
     * result parses.
     */
    @JvmStatic
    fun reverseGeocode(context: Context, lat: Double, lon: Double, locale: Locale): Address? {
        // %s formats each Double with its toString, so 48.85 and 2.35 give latlng=48.85,2.35.
        val url = String.format(Locale.US, reverseUrlFormat, lat, lon)
        return try {
            doRequest(context, url, locale, 2)
        } catch (e: Exception) {
            AppLog.warnWithCause(LogTags.logTag(GoogleGeocoder), "Unable to resolve location from Google Maps API", e)
            null
        }
    }

    @Throws(Exception::class)
    private fun doRequest(context: Context, url: String, locale: Locale, retries: Int): Address? {
        val response = doRequestWithRetries(context, url, locale, retries)
        var address: Address? = null
        val result = response?.getAsJsonArray("results")
        // Results after the first are ignored.
        if (result != null && result.size() > 0) {
            val item = result[0]
            if (item != null) {
                address = parseAddress(item.asJsonObject, locale)
            }
        }
        if (address == null) {
            throw IllegalArgumentException("Unable to resolve address")
        }

        AnalyticsEvent(context, "geocode_reverse")
                .setSuccess(true)
                .setSource("Google")
                .setProvider("Google")
                .send()
        return address
    }

    /**
     * A computed getter with no backing field, so the URL formats declared above can use it during
     * object initialization even though it is declared after them.
     */
    private val baseUrl: String
        get() = "https://maps.googleapis.com/maps/api"
}
