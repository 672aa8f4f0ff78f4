/*
 * Answers location-slot reads from the core service's binder when bound, and otherwise from a
 * local LocationCache. Construction binds the service; the connection stores the binder and flags
 * location for redraw. Every remote call goes through call, which yields null when unbound or on a
 * RemoteException. The address and weather requests report a fixed text when unbound. Becoming
 * visible tries to bind again, and release unbinds.
 */
package org.lansaza.lib.brokers

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import org.lansaza.lib.AppLog
import org.lansaza.lib.UpdateFlags
import org.lansaza.lib.location.LocationCache
import org.lansaza.lib.location.LocationData
import org.lansaza.lib.services.CoreService
import org.lansaza.lib.services.ICoreService
import org.lansaza.lib.weather.WeatherPluginServiceClient

/**
 * The locations presets read (slot 0 follows the device, slots 1-3 are set by the user) with
 * their address and weather, as kept by the core service. Until the service is bound the slots
 * hold what the location settings give, without address or weather.
 */
class LocationBroker(kServiceManager: BrokerManager?) : Broker(kServiceManager) {

    /**
     * Answers getLocation when the service is absent or returns nothing.
     */
    private val fallback = LocationCache()
    private var serviceBound = false
    /**
     * Changed by the connection callbacks and read by every call.
     */
    @Volatile
    private var coreService: ICoreService? = null

    /** True once the user allowed location updates while no preset is visible. */
    @Volatile
    var isBackgroundEnabled: Boolean = false
        private set

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, iBinder: IBinder) {
            coreService = ICoreService.Stub.asInterface(iBinder)
            invalidate(UpdateFlags.FLAG_UPDATE_LOCATION)
        }

        override fun onServiceDisconnected(name: ComponentName) {
            coreService = null
        }
    }

    init {
        bindCoreService()
    }

    private fun bindCoreService() {
        if (!serviceBound) {
            // A false result leaves serviceBound false, so the next onVisibilityChanged(true)
            // tries again.
            serviceBound = context.bindService(
                Intent(context, CoreService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
        }
    }

    /** Calls [block] on the bound service, null when unbound or the call fails. */
    private inline fun <T> call(block: ICoreService.() -> T): T? = try {
        // With no binder the block never runs and the result is null.
        coreService?.block()
    } catch (e: RemoteException) {
        AppLog.warn(TAG, "Unable to talk with service: ${e.message}")
        null
    }

    /** Returns the data of location slot [index] (0 to 3). */
    fun getLocation(index: Int): LocationData {
        // Out-of-range indexes are clamped: -1 reads slot 0, and anything past the end reads the
        // last slot.
        val slot = index.coerceIn(0, LocationCache.MAX_LOCATIONS - 1)
        // A null from call, including a failed call, falls back to the local cache.
        return call { getLocation(slot) } ?: fallback.getLocation(context, slot)
    }

    /** Same as [getLocation]. */
    fun getLocationData(index: Int): LocationData = getLocation(index)

    /** Same as [getLocation]. */
    fun loadAt(index: Int): LocationData = getLocation(index)

    /** Returns true when slot [index] is in use (slot 0 always). */
    fun isLocationEnabled(index: Int): Boolean = index == 0 || call { isLocationActive(index) } == true

    /** Allows or stops location updates while no preset is visible, and asks for an update. */
    fun setBackgroundEnabled(enabled: Boolean) {
        // The flag is stored even when unbound; the update request is then skipped, since call
        // does nothing without a binder.
        isBackgroundEnabled = enabled
        call { updateLocation(false) }
    }

    /** Binds the weather plugin's service, through which a plugin weather source updates. */
    fun preparePlugin() {
        WeatherPluginServiceClient.get(context)
    }

    /** Updates the address of slot [index] now; returns the failure text, null on success. */
    fun requestUpdate(index: Int): String? =
        if (coreService == null) "Location service not available" else call { forceUpdateAddress(index) }

    /** Updates the weather of slot [index] now; returns the failure text, null on success. */
    fun requestUpdateWeather(index: Int): String? =
        if (coreService == null) "Location service not available" else call { forceUpdateWeather(index) }

    override fun onVisibilityChanged(isVisible: Boolean) {
        // bindCoreService does nothing while serviceBound is true, so after a disconnect this
        // binds only when the earlier bind had failed.
        if (isVisible && (coreService == null || !serviceBound)) {
            bindCoreService()
        }
    }

    override fun release() {
        // Any exception from unbindService is ignored; clearing the flag lets a later visibility
        // change bind again.
        if (serviceBound) {
            try {
                context.unbindService(serviceConnection)
            } catch (ignored: Exception) {
            }
            serviceBound = false
        }
    }

    private companion object {
        val TAG: String = AppLog.tagFor(LocationBroker::class.java)
    }
}
