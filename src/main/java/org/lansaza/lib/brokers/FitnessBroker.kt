/*
 * Gives formulas fitness values by forwarding each read to the fitness service's binder interface.
 * Construction binds the service; the connection callback stores the binder and flags fitness for
 * redraw, and a disconnect drops it. Every read goes through call, which uses a do-nothing service
 * while unbound and turns a RemoteException into the read's default (0, null or empty). release
 * unbinds, and connect binds again and asks the service to reconnect.
 */
package org.lansaza.lib.brokers

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import org.joda.time.DateTime
import org.lansaza.feature.fitness.model.FitnessClientStatus
import org.lansaza.feature.fitness.model.toFitnessClientStatus
import org.lansaza.lib.AppLog
import org.lansaza.lib.UpdateFlags
import org.lansaza.lib.services.IFitnessService
import org.lansaza.lib.services.model.FitnessCalories
import org.lansaza.lib.services.model.FitnessElevation
import org.lansaza.lib.services.model.FitnessHeartRate
import org.lansaza.lib.services.model.FitnessSleep

/**
 * Fitness data (steps, calories, distance, heart rate, sleep...) read from the app's fitness
 * service over its binder; until that service is bound every read answers empty. Times are the
 * timestamps the fitness service uses; a segment is picked by activity name and/or index
 * (Int.MIN_VALUE for all segments).
 */
class FitnessBroker(kServiceManager: BrokerManager?) : Broker(kServiceManager) {

    /**
     * Service object used while unbound, so reads need no null branch.
     */
    private val empty: IFitnessService = IFitnessService.EmptyFitnessService()
    /**
     * Written by the connection callbacks and read by formula reads, which may run on other
     * threads.
     */
    @Volatile
    private var service: IFitnessService? = null
    /**
     * Mirrors the bindService result; release unbinds only when it is true.
     */
    private var bound = false

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            service = IFitnessService.Stub.asInterface(binder)
            invalidate(UpdateFlags.FLAG_UPDATE_FITNESS)
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // Reads fall back to the empty service; bound stays true, so the system's later
            // reconnect calls onServiceConnected again and release still unbinds.
            service = null
        }
    }

    /**
     * Binding at construction lets data start arriving before the first read.
     */
    init {
        bind()
    }

    private fun bind() {
        if (bound) return
        // The descriptor serves as the intent action, limited to this app's package; a false
        // result or a SecurityException leaves bound false so connect can retry.
        bound = try {
            context.bindService(Intent(IFitnessService.DESCRIPTOR).setPackage(context.packageName),
                connection, Context.BIND_AUTO_CREATE)
        } catch (e: SecurityException) {
            false
        }
    }

    /** Calls [block] on the bound service (the empty one when unbound), [fallback] on failure. */
    private inline fun <T> call(fallback: T, block: IFitnessService.() -> T): T = try {
        (service ?: empty).block()
    } catch (e: RemoteException) {
        // Only RemoteException is caught; other exceptions from the service reach the caller.
        AppLog.warn(TAG, "Unable to talk with fitness service: ${e.message}")
        fallback
    }

    /** Binds the fitness service if needed and asks it to reconnect its fitness client. */
    fun connect() {
        bind()
        call(Unit) { reconnect() }
    }

    /** Returns the state of the fitness client. */
    fun getStatus(): FitnessClientStatus = call(FitnessClientStatus.INVALID) { clientStatus.toFitnessClientStatus() }

    /** Returns the intent that lets the user fix the client state, or null. */
    fun getResolutionIntent(): Intent? = call(null) { resolutionIntent }

    /** Returns the runtime permissions the fitness client needs. */
    fun getPermissionSource(): Array<String> = call(emptyArray()) { permissions ?: emptyArray() }

    /**
     * Inside the block the service is the nearest implicit receiver, so getSteps calls the
     * service, not this method; the result is 0 when unbound or when the call fails.
     */
    fun getSteps(start: Long, end: Long, segment: String?, index: Int): Long =
        call(0L) { getSteps(start, end, segment, index) }

    fun getCalories(start: Long, end: Long, segment: String?, index: Int): FitnessCalories? =
        call(null) { getCalories(start, end, segment, index) }

    /** Returns the distance in meters. */
    fun getDistance(start: Long, end: Long, segment: String?, index: Int): Long =
        call(0L) { getDistance(start, end, segment, index) }

    /** Returns the active time. */
    fun getActiveTime(start: Long, end: Long, segment: String?, index: Int): Long =
        call(0L) { getDuration(start, end, segment, index) }

    /** Returns when the segment started, or [now] when there is none. */
    fun getStartTime(start: Long, end: Long, segment: String?, index: Int, now: DateTime): DateTime =
        call(0L) { getStart(start, end, segment, index) }.let { if (it > 0) DateTime(it) else now }

    /** Returns the number of segments, of the given activity when [segment] is set. */
    fun getSegmentCount(start: Long, end: Long, segment: String?): Long =
        call(0L) { getCount(start, end, segment) }

    /** Returns the activity name of the segment at [index], or null. */
    fun getActivityName(start: Long, end: Long, index: Int): String? =
        call(null) { getActivity(start, end, index) }

    fun getHeartRate(start: Long, end: Long, segment: String?, index: Int): FitnessHeartRate? =
        call(null) { getHeartRate(start, end, segment, index) }

    /**
     * Null when unbound or when the call fails.
     */
    fun getSleep(start: Long, end: Long): FitnessSleep? = call(null) { getSleep(start, end) }

    fun getElevation(start: Long, end: Long, segment: String?, index: Int): FitnessElevation? =
        call(null) { getElevation(start, end, segment, index) }

    /**
     * An IllegalArgumentException from an unregistered connection is ignored; clearing bound lets
     * connect bind again.
     */
    override fun release() {
        if (bound) {
            try {
                context.unbindService(connection)
            } catch (ignored: IllegalArgumentException) {
            }
            bound = false
        }
    }

    private companion object {
        val TAG: String = AppLog.tagFor(FitnessBroker::class.java)
    }
}
