/*
 * Reports network traffic: live byte rates come from TrafficStats counters, and traffic sums over
 * a time range come from the bound core service. Binding starts in the constructor, is retried
 * whenever the broker becomes visible while unbound or disconnected, and is dropped by release.
 * The connection callbacks set or clear coreService, which getTrafficSum2 checks before calling
 * across processes. Each of the four rate getters keeps its own baseline of bytes and time, moved
 * forward at most once every five seconds.
 */
package org.lansaza.lib.brokers

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.TrafficStats
import android.os.IBinder
import android.os.RemoteException
import org.joda.time.DateTime
import org.lansaza.lib.AppLog
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.services.CoreService
import org.lansaza.lib.services.ICoreService
import org.lansaza.lib.traffic.TrafficInfo

/**
 * Provides network traffic rates and traffic sums read from the core service.
 */
class TrafficBroker
(kServiceManager: BrokerManager?) : Broker(kServiceManager) {

    // True only when the last bindService call returned true.
    private var serviceBound: Boolean = false
    // Null until onServiceConnected gives a proxy, and set back to null when the service
    // disconnects.
    var coreService: ICoreService? = null

    private var lastCurrentMobileRxBytes: Long = 0
    private var lastCurrentMobileTxBytes: Long = 0
    private var lastCurrentMobileRxDate: Long = 0
    private var lastCurrentMobileTxDate: Long = 0

    private var lastCurrentTotalRxBytes: Long = 0
    private var lastCurrentTotalTxBytes: Long = 0
    private var lastCurrentTotalRxDate: Long = 0
    private var lastCurrentTotalTxDate: Long = 0


    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, iBinder: IBinder) {
            coreService = ICoreService.Stub.asInterface(iBinder)
            logTag
        }

        override fun onServiceDisconnected(name: ComponentName) {
            coreService = null
            logTag
        }
    }

    init {
        bindCoreService()
    }

    private fun bindCoreService() {
        // Unbinds first so a retry from onVisibilityChanged does not stack a second binding on the
        // same connection.
        unbindCoreService()
        serviceBound = context.bindService(
            Intent(context, CoreService::class.java), serviceConnection, Context.BIND_AUTO_CREATE
        )
    }

    private fun unbindCoreService() {
        if (serviceBound) {
            try {
                // Any exception from unbinding is swallowed, so release never throws here.
                context.unbindService(serviceConnection)
            } catch (ignored: Exception) {
            }

        }
    }

    override fun release() {
        unbindCoreService()
    }

    override fun onVisibilityChanged(isVisible: Boolean) {
        if (isVisible && (coreService == null || !serviceBound)) {
            // We try rebinding service again in case it had failed before
            bindCoreService()
        }
    }

    // Bytes per second since the baseline. Example: baseline 1,000,000 bytes, now 1,500,000 bytes
    // two seconds later, gives 500,000 / 2.0 = 250,000. The baseline stays put because 2000 ms is
    // not over 5000.
    fun getMobileRxRate(): Int {
        val cur = TrafficStats.getMobileRxBytes()
        val curTime = System.currentTimeMillis()
        var speed: Long = 0
        // The first call has a zero baseline, so it returns 0. Its time gap from zero exceeds five
        // seconds, so the baseline is set.
        if (lastCurrentMobileRxBytes != 0L) {
            speed = ((cur - lastCurrentMobileRxBytes) / ((curTime - lastCurrentMobileRxDate) / 1000f)).toLong()
        }
        if (((curTime - lastCurrentMobileRxDate) > 5 * 1000)) {
            lastCurrentMobileRxBytes = cur
            lastCurrentMobileRxDate = curTime
        }
        // The Long rate is cut to Int for callers.
        return speed.toInt()
    }

    // Same scheme as getMobileRxRate, with its own baseline for sent mobile bytes.
    fun getMobileTxRate(): Int {
        val cur = TrafficStats.getMobileTxBytes()
        val curTime = System.currentTimeMillis()
        var speed: Long = 0
        if (lastCurrentMobileTxBytes != 0L) {
            speed = ((cur - lastCurrentMobileTxBytes) / ((curTime - lastCurrentMobileTxDate) / 1000f)).toLong()
        }
        if (((curTime - lastCurrentMobileTxDate) > 5 * 1000)) {
            lastCurrentMobileTxBytes = cur
            lastCurrentMobileTxDate = curTime
        }
        return speed.toInt()
    }

    // Same scheme over all interfaces for received bytes.
    fun getTotalRxRate(): Int {
        val cur = TrafficStats.getTotalRxBytes()
        val curTime = System.currentTimeMillis()
        var speed: Long = 0
        if (lastCurrentTotalRxBytes != 0L) {
            speed = ((cur - lastCurrentTotalRxBytes) / ((curTime - lastCurrentTotalRxDate) / 1000f)).toLong()
        }
        if (((curTime - lastCurrentTotalRxDate) > 5 * 1000)) {
            lastCurrentTotalRxBytes = cur
            lastCurrentTotalRxDate = curTime
        }
        return speed.toInt()
    }

    // Same scheme over all interfaces for sent bytes.
    fun getTotalTxRate(): Int {
        val cur = TrafficStats.getTotalTxBytes()
        val curTime = System.currentTimeMillis()
        var speed: Long = 0
        if (lastCurrentTotalTxBytes != 0L) {
            speed = ((cur - lastCurrentTotalTxBytes) / ((curTime - lastCurrentTotalTxDate) / 1000f)).toLong()
        }
        if (((curTime - lastCurrentTotalTxDate) > 5 * 1000)) {
            lastCurrentTotalTxBytes = cur
            lastCurrentTotalTxDate = curTime
        }
        return speed.toInt()
    }

    // Sends the range as epoch milliseconds to the service.
    fun getTrafficSum2(start: DateTime, end: DateTime): TrafficInfo {
        if (serviceBound && coreService != null) {
            try {
                return coreService!!.getTrafficSum(start.millis, end.millis)
            } catch (e: RemoteException) {
                // A RemoteException is logged, not rethrown, so callers get the empty result
                // below.
                AppLog.warn(logTag, "Unable to get info from service: " + e.message)
            }

        }
        // An empty TrafficInfo is returned while unbound, disconnected or after a remote failure.
        return TrafficInfo()
    }

}
