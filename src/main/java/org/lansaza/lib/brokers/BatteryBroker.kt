package org.lansaza.lib.brokers

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import org.joda.time.DateTime
import org.lansaza.lib.UpdateFlags
import org.lansaza.lib.provider.BatterySample
import org.lansaza.lib.provider.BatterySampleStore

/**
 * Battery state: the live sample from the sticky ACTION_BATTERY_CHANGED intent, the current
 * drawn from BatteryManager, and past samples kept by the stats provider.
 */
class BatteryBroker(kServiceManager: BrokerManager?) : Broker(kServiceManager) {

    private var lastSample: BatterySample? = null

    /** Returns the latest battery sample, read from the sticky intent when none was received. */
    fun getCurrentSample(): BatterySample {
        return lastSample ?: BatterySample(context).also { lastSample = it }
    }

    /** Returns the stored sample taken at or before [date], or null if there is none. */
    fun getSampleAt(date: DateTime?): BatterySample? = BatterySampleStore.queryAt(context, date)

    /** Returns the level scale reported by the battery, 100 when unknown. */
    fun getBatteryScale(): Int = getCurrentSample().scale.takeIf { it > 0 } ?: 100

    /**
     * Returns the current flowing in or out of the battery in mA (positive while charging),
     * 0 where the device does not report it.
     */
    fun getCurrent(): Int {
        val bm = context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager ?: return 0
        val microAmps = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW)
        if (microAmps == Int.MIN_VALUE) return 0
        // Most devices report µA; a few report mA already, which shows as a small value.
        return if (Math.abs(microAmps) > 10000) microAmps / 1000 else microAmps
    }

    /**
     * Returns when the charger was last plugged or unplugged: the time of the first stored
     * sample after the last one in the other plugged state, or [now] when no change is stored.
     */
    fun getPluggedSince(now: DateTime): DateTime {
        val before = BatterySampleStore.queryLast(context) ?: return now
        val after = BatterySampleStore.queryById(context, before.time)
        return if (after != null) DateTime(after.time) else now
    }

    /**
     * Returns the estimated time at which the battery will be full (when plugged) or empty,
     * from the level change since the last plug state change; [now] when it can't be told.
     */
    fun getFullEmptyEstimate(now: DateTime): DateTime {
        val current = getCurrentSample()
        val scale = getBatteryScale()
        val level = current.getPercent(scale)
        val since = BatterySampleStore.queryLast(context)
            ?.let { BatterySampleStore.queryById(context, it.time) }
            ?: return now
        val elapsed = now.millis - since.time
        val delta = level - since.getPercent(100)
        if (elapsed <= 0 || delta == 0) return now
        val target = if (current.isPlugged) 100 else 0
        val remaining = (target - level).toDouble() / delta * elapsed
        return if (remaining > 0) now.plus(remaining.toLong()) else now
    }

    override fun configureFilters(fgFilter: IntentFilter, bgFilter: IntentFilter) {
        bgFilter.addAction(Intent.ACTION_BATTERY_CHANGED)
    }

    override fun onIntentReceived(updatedFlags: UpdateFlags, intent: Intent) {
        if (Intent.ACTION_BATTERY_CHANGED == intent.action) {
            val sample = BatterySample(intent)
            if (sample != lastSample) {
                lastSample = sample
                BatterySampleStore.insertIfChanged(context, intent)
                updatedFlags.add(FLAG_BATTERY)
            }
        }
    }

    private companion object {
        /** The battery bit of [UpdateFlags]. */
        const val FLAG_BATTERY = 256L
    }
}
