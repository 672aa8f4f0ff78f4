/*
 * Runs formula shell commands on one background thread and caches their output per command and
 * line count. execute answers at once with the cached output and queues a run when that output is
 * missing or older than the refresh time. The run stores its result and flags EXEC for redraw, and
 * the running set holds each key to one queued or active run.
 */
package org.lansaza.lib.brokers

import android.os.SystemClock
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.lansaza.lib.AppLog
import org.lansaza.lib.UpdateFlags

/**
 * Runs shell commands for formulas off the drawing thread and keeps their output: a command
 * runs again once its output is older than the refresh time asked for, and the formulas using
 * it are redrawn when the new output is in.
 */
class ExecBroker(kServiceManager: BrokerManager?) : Broker(kServiceManager) {

    /**
     * time is SystemClock.elapsedRealtime() in ms at the end of the run, compared with the refresh
     * time in execute.
     */
    private class Result(val output: String, val time: Long)

    /**
     * Concurrent maps, because formula reads and the executor thread both touch them.
     */
    private val results = ConcurrentHashMap<String, Result>()
    private val running = ConcurrentHashMap.newKeySet<String>()
    /**
     * One thread runs commands in order, so a slow command delays the rest by up to the 30 s
     * limits in run.
     */
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * Returns the last output of [cmd] (at most [lines] lines), "" until its first run ends.
     * A run starts when there is no output yet or it is older than [refreshSeconds].
     */
    fun execute(cmd: String, refreshSeconds: Int, lines: Int): String {
        /**
         * The line count is part of the key, so the same command asked with 3 and with 5 lines is
         * run and cached separately.
         */
        val key = "$lines:$cmd"
        val last = results[key]
        /**
         * Long math avoids Int overflow; with a refresh of 10 s, output stamped at 5,000 ms is
         * stale at 16,000 ms since 11,000 > 10,000.
         */
        val stale = last == null || SystemClock.elapsedRealtime() - last.time > refreshSeconds * 1000L
        /**
         * add returns false while a run for this key is pending, so repeated draws queue nothing
         * more.
         */
        if (stale && running.add(key)) {
            executor.execute {
                try {
                    results[key] = Result(run(cmd, lines), SystemClock.elapsedRealtime())
                    invalidate(UpdateFlags.EXEC)
                } finally {
                    // Freed in finally so the key can run again even if storing or invalidating
                    // throws.
                    running.remove(key)
                }
            }
        }
        return last?.output ?: ""
    }

    /** Runs [cmd] with sh and returns the first [lines] lines of its output, or the error met. */
    private fun run(cmd: String, lines: Int): String {
        return try {
            // Merging stderr into stdout puts error text in the returned lines too.
            val process = ProcessBuilder("sh", "-c", cmd).redirectErrorStream(true).start()
            // Reading below blocks until the output ends; this daemon thread destroys the process
            // after 30 s, so the read ends when a command hangs.
            val watchdog = Thread {
                if (!process.waitFor(MAX_RUN_SECONDS, TimeUnit.SECONDS)) {
                    process.destroy()
                }
            }
            watchdog.isDaemon = true
            watchdog.start()
            // take stops after the wanted lines (at least 1), and useLines closes the stream.
            val output = process.inputStream.bufferedReader().useLines { seq ->
                seq.take(lines.coerceAtLeast(1)).joinToString("\n")
            }
            if (!process.waitFor(MAX_RUN_SECONDS, TimeUnit.SECONDS)) {
                process.destroy()
            }
            output
        } catch (e: Exception) {
            AppLog.warn(TAG, "Unable to run command: ${e.message}")
            // The exception message becomes the output the formula shows, or "" when there is
            // none.
            e.message ?: ""
        }
    }

    override fun release() {
        executor.shutdownNow()
    }

    private companion object {
        val TAG: String = AppLog.tagFor(ExecBroker::class.java)
        const val MAX_RUN_SECONDS = 30L
    }
}
