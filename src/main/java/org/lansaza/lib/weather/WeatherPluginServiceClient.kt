/*
 * Keeps one process-wide binding to the weather plugin service and reads the subscription data it
 * exposes. Creating the client through obtain starts the bind, and the ServiceConnection callbacks
 * store or clear the remote interface through setWeatherService. getSubscriptions asks that
 * interface for an encrypted token, or reuses the last token it received, then decrypts it with a
 * seed and parses each array entry as a JSON object. When nothing usable is found, it asks the
 * plugin to query purchases and throws. validateSubscription sends each subscription to a backend
 * endpoint and treats only an HTTP 401 as proof of expiry.
 */
package org.lansaza.lib.weather

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import androidx.annotation.WorkerThread
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import crypto.DesCrypto
import org.lansaza.api.weather.IKustomWeatherPluginService
import org.lansaza.config.AppSettings
import org.lansaza.config.BuildEnv
import org.lansaza.http.ApiClient
import org.lansaza.http.bodyString
import org.lansaza.lib.AppLog
import org.lansaza.lib.crypto.SeedHelper
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.utils.GsonHolder
import org.lansaza.lib.utils.parseOrNull

/**
 * Client for the weather plugin service
 */
class WeatherPluginServiceClient private constructor(sourceContext: Context) {

    /**
     * The application context is kept because the client lives in a static field for the life of
     * the process.
     */
    private val context: Context = sourceContext.applicationContext
    private val serviceConnection: ServiceConnection
    /**
     * This is null until onServiceConnected runs and again after a disconnect. Binding is
     * asynchronous, so a read right after bindService can still see null.
     */
    private var iWeatherService: IKustomWeatherPluginService? = null
    /**
     * Holds the result of the last bindService call, which says whether the bind was accepted, not
     * whether the interface has connected yet.
     */
    private var serviceBound = false
    /**
     * The last non-null encrypted token from the service, so subscriptions survive a moment when
     * the interface is not connected.
     */
    private var cachedSubscriptions: String? = null

    init {
        this.serviceConnection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, boundService: IBinder) {
                setWeatherService(IKustomWeatherPluginService.Stub.asInterface(boundService))
            }

            override fun onServiceDisconnected(name: ComponentName) {
                setWeatherService(null)
            }
        }

        // Binding starts as soon as the client is created, which gives the interface time to
        // connect before subscriptions are first read.
        bindPluginService()
    }

    private fun bindPluginService(restore: Boolean = false) {
        // With restore set, an existing binding is dropped first so that the new bind replaces it.
        if (restore && serviceBound) {
            unbindPluginService()
        }
        val intent = Intent()
        intent.setClassName(KUSTOM_WEATHER_PKG, KUSTOM_WEATHER_BACKEND_SERVICE)
        try {
            // bindService returns false when the plugin service cannot be resolved. A thrown
            // exception, such as a SecurityException, leaves serviceBound unchanged.
            serviceBound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        } catch (e: Exception) {
            AppLog.warnWithCause(logTag(), "Unable to bind service", e)
        }
    }

    private fun loadSubscriptions(): JsonArray? {
        if (!serviceBound) {
            bindPluginService()
        }
        val seed = try {
            SeedHelper.getServiceDESSeed()
        } catch (e: LinkageError) {
            // Without the seed library no subscription can be read
            AppLog.warnWithCause(logTag(), "Unable to read subscriptions", e)
            return null
        }
        // The live token is preferred and remembered. A null from a missing or unconnected
        // interface falls back to the cached copy, which is itself null before the first
        // successful read.
        var encryptedSubs = iWeatherService?.subscriptionsToken
        if (encryptedSubs != null) {
            cachedSubscriptions = encryptedSubs
        } else {
            encryptedSubs = cachedSubscriptions
        }
        // A null decrypt result, a null parse result and an empty array all become null, so
        // callers see a single no-subscription case.
        return DesCrypto.decrypt(seed, encryptedSubs)
            ?.let { GsonHolder.get().fromJson(it, JsonArray::class.java) }
            ?.takeIf { it.size() > 0 }
    }

    private fun unbindPluginService() {
        if (serviceBound) {
            try {
                // An exception from unbinding, such as for a connection the system no longer
                // holds, is swallowed.
                context.unbindService(serviceConnection)
            } catch (ignore: Exception) {
            }
        }
    }

    fun getSubscriptions(): List<JsonObject> {
        // Each element is read as a string holding a JSON object. Elements for which parseOrNull
        // gives null are dropped, so the list can be empty without an exception.
        return loadSubscriptions()?.mapNotNull { parseOrNull(it.asString, JsonObject::class.java) }
            ?: run {
                // The plugin is asked to refresh purchases before the exception reaches the
                // caller, so a later attempt can see updated data.
                val weatherException = WeatherException("Weather Subscription invalid or expired")
                queryPurchases()
                throw weatherException
            }
    }

    /**
     * Gets the current active [IKustomWeatherPluginService]
     *
     * @return the current [IKustomWeatherPluginService]
     */
    fun getWeatherService(): IKustomWeatherPluginService? = iWeatherService

    /**
     * Forces a refresh of SKU purchases
     */
    fun queryPurchases() {
        AppLog.info(logTag(), "Trying to query purchases")
        if (serviceBound) {
            // A call made before onServiceConnected does nothing, because the interface is still
            // null.
            iWeatherService?.queryPurchases()
        }
    }

    fun setWeatherService(iWeatherService: IKustomWeatherPluginService?) {
        this.iWeatherService = iWeatherService
    }

    /**
     * Checks the available subscriptions against the backend, logging expired ones.
     *
     * @return true if a subscription is valid or the backend could not confirm an expiry,
     * false if every subscription is expired.
     */
    @WorkerThread
    fun validateSubscription(): Boolean {
        // any stops at the first subscription judged valid, so later subscriptions are not sent
        // once one passes.
        return getSubscriptions().any { data ->
            val client = ApiClient.httpCall(context, "https://apps.backend.example/api/validate/subscription") {
                addHeader("x-kustom-session", AppSettings.get(this.context).getOrCreateGuid())
                addHeader("x-kustom-sku-token", data["purchaseToken"].asString)
                addHeader("x-kustom-sku-pkg", data["packageName"].asString)
                addHeader("x-kustom-sku-name", data["productId"].asString)
                addHeader("x-kustom-debug", BuildEnv.isDebugOrStaging().toString())
                setConnectTimeout(2)
                setReadTimeout(5)
            }
            val response = client.execute()
            // For example, a 401 marks this subscription expired and moves on to the next one. A
            // 500 or no response at all is only logged and still counts as valid, so an
            // unreachable backend never makes this return false.
            if (response == null || !response.isSuccessful) {
                if (response != null && response.code == 401) {
                    AppLog.warn(logTag(), "Expired subscription")
                    return@any false
                }
                AppLog.warn(
                    logTag(),
                    "Unable to connect to the backend: ${response?.bodyString()}"
                )
            }
            true
        }
    }

    /** Same as [validateSubscription]; throws [WeatherException] when there is no subscription. */
    @WorkerThread
    fun isLicensed(): Boolean = validateSubscription()

    companion object {
        const val KUSTOM_WEATHER_PKG = "org.lansaza.weather"
        const val KUSTOM_WEATHER_BACKEND_SERVICE =
            "org.lansaza.weather.KustomWeatherPluginService"

        private val TAG = AppLog.tagFor(WeatherPluginServiceClient::class.java)

        @SuppressLint("StaticFieldLeak")
        private var instance: WeatherPluginServiceClient? = null

        /**
         * Retrieves the shared [WeatherPluginServiceClient] and binds the plugin service
         *
         * @param context the context
         * @return the [WeatherPluginServiceClient]
         */
        @JvmStatic
        fun obtain(context: Context): WeatherPluginServiceClient {
            // Locking on TAG makes sure only one instance is created under concurrent calls. The
            // bind after the lock runs on every call, so each obtain also re-requests the binding.
            synchronized(TAG) {
                if (instance == null) {
                    instance = WeatherPluginServiceClient(context)
                }
            }
            instance!!.bindPluginService()
            return instance!!
        }

        /** Same as [obtain]. */
        @JvmStatic
        fun get(context: Context): WeatherPluginServiceClient = obtain(context)
    }

}
