/*
 * Samples device resources on demand. Each getCpuInfo call reads the aggregate counters of
 * /proc/stat, subtracts the counters kept from the last call, and turns the deltas into user,
 * system and idle percentages; it then reads three cpu0 frequency files. Memory and storage come
 * straight from ActivityManager.MemoryInfo and StatFs and are divided down to MB. getCpuInfo is
 * synchronized because lastTimes and lastCpu are shared between calls, and every reader swallows
 * failures and falls back to zeros or the previous reading.
 */
package org.lansaza.lib.brokers

import android.app.ActivityManager
import android.content.Context
import android.os.StatFs
import java.io.File

/**
 * System resources: CPU load from /proc/stat and frequencies from cpufreq (both 0 where the
 * system hides them), memory from ActivityManager, storage from StatFs.
 */
class ResourcesBroker(kServiceManager: BrokerManager?) : Broker(kServiceManager) {

    /** CPU load in percent since the previous reading, and frequencies of cpu0 in MHz. */
    data class CpuInfo(val user: Int, val system: Int, val idle: Int,
                       val currentFreq: Int, val minFreq: Int, val maxFreq: Int)

    /** Sizes in MB. */
    data class SizeInfo(val total: Long, val free: Long) {
        /**
         * Derived on each read; for example, total 3800 and free 1200 gives 2400.
         */
        val used: Long get() = total - free
    }

    /**
     * The counters of the previous successful read, null until the first one; they are the
     * baseline of the next delta.
     */
    private var lastTimes: LongArray? = null
    /**
     * Starts as fully idle, so a first call that cannot read /proc/stat reports 0 user, 0 system
     * and 100 idle.
     */
    private var lastCpu = CpuInfo(0, 0, 100, 0, 0, 0)

    /**
     * Returns the CPU load since the previous call (the first call measures from boot) and the
     * cpu0 frequencies.
     */
    @Synchronized
    fun getCpuInfo(): CpuInfo {
        val times = readCpuTimes()
        // Starts from the last reported load, so unreadable or unchanged counters repeat the
        // previous percentages.
        var (user, system, idle) = Triple(lastCpu.user, lastCpu.system, lastCpu.idle)
        if (times != null) {
            // With no baseline yet, the previous counters count as zeros, so the first delta is
            // the total since boot.
            val prev = lastTimes ?: LongArray(times.size)
            val d = LongArray(times.size) { times[it] - prev[it] }
            val total = d.sum()
            // A zero total would divide by zero. Example: deltas 50,10,30,400,10,0,0 sum to 500,
            // giving user 60*100/500=12, system 30*100/500=6 and idle 410*100/500=82. Integer
            // division truncates, so the three can add up to less than 100.
            if (total > 0) {
                // user+nice, system+irq+softirq, idle+iowait
                user = ((d[0] + d[1]) * 100 / total).toInt()
                system = ((d[2] + d[5] + d[6]) * 100 / total).toInt()
                idle = ((d[3] + d[4]) * 100 / total).toInt()
            }
            // The baseline moves only on a successful read, so after a failed read the next delta
            // spans both intervals.
            lastTimes = times
        }
        // Frequencies are read fresh on every call, and each one is 0 on its own when its file is
        // unreadable.
        lastCpu = CpuInfo(user, system, idle, readFreq("scaling_cur_freq"),
            readFreq("cpuinfo_min_freq"), readFreq("cpuinfo_max_freq"))
        return lastCpu
    }

    /** Reads the first seven counters of the "cpu" line of /proc/stat, null when hidden. */
    private fun readCpuTimes(): LongArray? = try {
        // Only the first line, the aggregate one, is read. Its label is dropped, counters after
        // the seventh are ignored, fewer than seven give null, and a non-numeric field throws into
        // the catch.
        File("/proc/stat").bufferedReader().use { it.readLine() }
            ?.trim()?.split(Regex("\\s+"))?.drop(1)?.take(7)
            ?.map { it.toLong() }?.takeIf { it.size == 7 }?.toLongArray()
    } catch (e: Exception) {
        null
    }

    /** Reads a cpu0 cpufreq file (kHz) as MHz, 0 when unreadable. */
    private fun readFreq(name: String): Int = try {
        // The file holds kHz, so 1804800 becomes 1804; integer division drops the remainder.
        File("/sys/devices/system/cpu/cpu0/cpufreq/$name").readText().trim().toInt() / 1000
    } catch (e: Exception) {
        0
    }

    /** Returns the total and available memory in MB. */
    fun getMemoryInfo(): SizeInfo {
        // A missing or wrong-typed service reports zeros instead of throwing.
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            ?: return SizeInfo(0, 0)
        val info = ActivityManager.MemoryInfo()
        am.getMemoryInfo(info)
        // Bytes are divided by MB with truncation, so 4294967296 bytes give 4096.
        return SizeInfo(info.totalMem / MB, info.availMem / MB)
    }

    /** Returns the size and free space in MB of the file system holding [path], 0 if unreadable. */
    fun getStorageInfo(path: String): SizeInfo = try {
        // StatFs throws IllegalArgumentException for a path it cannot stat, which the catch maps
        // to zeros.
        val fs = StatFs(path)
        SizeInfo(fs.totalBytes / MB, fs.availableBytes / MB)
    } catch (e: IllegalArgumentException) {
        SizeInfo(0, 0)
    }

    private companion object {
        /**
         * 1024 × 1024 = 1048576 bytes, used for both memory and storage.
         */
        const val MB = 1024L * 1024L
    }
}
