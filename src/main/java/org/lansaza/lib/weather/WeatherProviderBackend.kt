/*
 * Fetches weather through a backend proxy for one named provider and authenticates each request
 * with a subscription from WeatherPluginServiceClient. The public fetchWeather goes through the
 * subscriptions in turn. For each, the private overload builds the request URL and headers and
 * maps HTTP outcomes to exceptions, and its JSON goes to WeatherBackendResponseParser. The
 * subscription that last gave a parsed response is remembered per instance and tried first next
 * time.
 */
package org.lansaza.lib.weather

import android.content.Context
import com.google.gson.JsonObject
import java.io.IOException
import java.security.cert.CertificateException
import java.util.Locale
import org.lansaza.http.Response
import org.lansaza.api.weather.model.WeatherBackendResponseParser
import org.lansaza.api.weather.model.WeatherRequest
import org.lansaza.api.weather.model.WeatherResponse
import org.lansaza.config.BuildEnv
import org.lansaza.http.ApiClient
import org.lansaza.http.bodyString
import org.lansaza.lib.AppLog
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.utils.parseObject

/**
 * Gets weather information from Backend proxying the specified provider [providerName]
 */
class WeatherProviderBackend(private val providerName: String) : WeatherProvider {

    /**
     * Matched by its JSON text, not by identity, when the subscriptions are ordered.
     */
    private var lastValidSubscription: JsonObject? = null

    @Throws(IOException::class, CertificateException::class)
    private fun fetchWeather(
        context: Context,
        request: WeatherRequest,
        data: JsonObject,
        provider: String
    ): JsonObject? {
        val appId = WeatherProviderBackendKeys.getInstance().appId ?: "NULL"
        val language = request.language
        // Locale.US keeps a decimal point in the coordinates whatever the device locale is. %.3f
        // rounds, so 52.52437 becomes 52.524.
        val url = String.format(
            Locale.US,
            "https://apps.backend.example/api/weather?provider=%s&lat=%.3f&lon=%.3f&lang=%s",
            provider,
            request.latitude,
            request.longitude,
            language
        )
        val call: Response? = ApiClient.backendApiHttpCall(context, url, appId) {
            addHeader("x-kustom-sku-token", data["purchaseToken"].asString)
            addHeader("x-kustom-sku-pkg", data["packageName"].asString)
            addHeader("x-kustom-sku-name", data["productId"].asString)
            addHeader("x-kustom-debug", BuildEnv.isDebugOrStaging().toString())
        }.execute()
        val responseString = call?.bodyString()
        // A success with no body returns null, and any parse error becomes an IOException. A 401
        // becomes a CertificateException, and any other status or a missing response becomes an
        // IOException.
        return when {
            call?.isSuccessful == true -> {
                try {
                    responseString
                        ?.let { parseObject(it, JsonObject::class.java) }
                } catch (e: Exception) {
                    throw IOException("Invalid data from provider")
                }
            }
            call?.code == 401 -> {
                throw CertificateException("Unable to fetch weather: $responseString")
            }
            else -> {
                throw IOException("Unable to connect to the backend: $responseString")
            }
        }
    }

    @Throws(WeatherException::class)
    override fun fetchWeather(context: Context, request: WeatherRequest): WeatherResponse {
        var cause: Throwable? = null
        // getSubscriptions throws WeatherException itself when no subscription data can be read,
        // so that case never reaches the loop.
        val subscriptions = WeatherPluginServiceClient.obtain(context).getSubscriptions()
        // Try the last subscription that worked first
        for (data in subscriptions.sortedWith(compareBy<JsonObject> {
            if (it.toString() == lastValidSubscription?.toString()) -1 else 0
        })) {
            try {
                val responseData = fetchWeather(context, request, data, providerName)
                val weather = WeatherBackendResponseParser.parse(responseData)
                // This is saved only after parsing succeeds, so a subscription that returns
                // unusable data is not preferred later.
                lastValidSubscription = data
                return weather
            } catch (e: Exception) {
                // Only the last failure is kept as the cause. An empty list skips the loop and
                // throws with a null cause.
                cause = e
                AppLog.warnWithCause(logTag(), "Unable to get info from service: ${e.message}", e)
            }
        }
        throw WeatherException(cause)
    }
}
