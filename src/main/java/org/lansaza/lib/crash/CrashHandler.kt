/*
 * Installs a process-wide uncaught-exception handler and reports exceptions to the log, to
 * Firebase Crashlytics and optionally to a toast. init stores the flags and registers the handler.
 * From then on, each uncaught exception passes through shouldExit. That sends it either to
 * handleFatal, which reports it, runs the callback and exits the process, or to reportWithMessage
 * for exceptions whose class name contains android.database when exiting on those is off.
 * Subclasses supply getExtras, whose key/value pairs become Crashlytics custom keys and also
 * appear in a log line on the toast path.
 */
package org.lansaza.lib.crash

import android.content.Context
import android.os.DeadObjectException
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.widget.Toast
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import kotlin.system.exitProcess
import org.lansaza.lib.AppLog

/**
 * Exception/Crash handler class
 */
abstract class CrashHandler {

    /**
     * Set only by init; until then no reports go to Crashlytics and no toast is shown.
     */
    private var sendReports = false
    private var showToast = false
    /**
     * Re-entry guard for handleFatal; once set it is never cleared, since the process exits right
     * after.
     */
    private var handlingCrash = false
    /**
     * Only one callback is kept; a later setCallback replaces the earlier one.
     */
    private var callback: CrashCallback? = null
    /**
     * When true, shouldExit treats every uncaught exception as fatal, including android.database
     * ones.
     */
    private var exitOnIgnorable = false
    private val runtime by lazy { Runtime.getRuntime() }
    /**
     * Extra key/value pairs describing app state; called on the crashing thread from
     * setCrashlyticsExtras and on the main thread from the toast path.
     */
    abstract fun getExtras(context: Context): Map<String, String>

    /**
     * Adds to the given [result] StringBuilder the last [lines] lines of the logcat log
     */
    fun appendLogcat(result: StringBuilder, lines: Int) {
        try {
            // -d dumps the buffer and exits instead of streaming, so the read loop ends; -t keeps
            // only the last lines entries.
            val p = runtime.exec("logcat -d -v time -t $lines")
            val reader = BufferedReader(InputStreamReader(p.inputStream))
            var s = reader.readLine()
            while (s != null) {
                result.append(s)
                result.append(lineSeparator)
                s = reader.readLine()
            }
            reader.close()
        } catch (e: IOException) {
            // On failure the error message is appended in place of the log; a null message appends
            // the text null.
            result.append(e.message)
        }
    }

    /**
     * Report the specific exception [e] and [context]
     */
    fun reportException(context: Context?, e: Throwable) {
        // Always logged locally whatever the flags; the flags only add remote reporting and the
        // toast.
        AppLog.errorWithCause(logTag, "Exception: ${e.message}",  e)
        if (sendReports) {
            try {
                // Extras are set right before recording so the report carries current memory
                // figures; a null context skips them.
                if (context != null) { setCrashlyticsExtras(context) }
                FirebaseCrashlytics.getInstance().recordException(e)
            } catch (ex: Exception) {
                AppLog.warnWithCause(logTag, "Unable to send crash to crashlytics", ex)
            }
        }
        if (showToast) {
            // Posted to the main looper because a toast needs a looper thread, and this may run on
            // any crashing thread.
            Handler(Looper.getMainLooper()).post {
                if (context != null) { Toast.makeText(context, e.message, Toast.LENGTH_LONG).show() }
                val extras = context?.let {
                    getExtras(it).map { (k, v) -> "$k -> $v" }.joinToString("\n")
                }
                AppLog.warn(logTag, "Info: $extras")
            }
        }
    }

    /**
     * Reports the given exception [e] with an additional [message]
     */
    fun reportWithMessage(context: Context?, e: Throwable, message: String) {
        // Wrapping keeps the original exception as the cause, so the report shows both the message
        // and the original trace.
        reportException(context, RuntimeException(message, e))
    }

    /**
     * Registers the exception handler
     */
    private fun registerHandler(context: Context) {
        AppLog.info(logTag, "Registering crash handler")
        // Replaces any earlier default handler; the lambda keeps context for the life of the
        // process.
        Thread.setDefaultUncaughtExceptionHandler { thread, exception ->
            if (shouldExit(thread, exception)) {
                handleFatal(context, thread, exception)
            } else {
                // Non-fatal path: the process is not ended here, and the thread name becomes the
                // message.
                reportWithMessage(context, exception, "Thread: ${thread.name}")
            }
        }
    }

    /**
     * Setup the crash handler
     */
    @Synchronized
    fun init(context: Context, sendReports: Boolean = true, showToast: Boolean = false, exitOnIgnorableFatalExceptions: Boolean = false) {
        // Flags are set before the handler is registered; calling init again overwrites them and
        // installs a fresh handler.
        this.showToast = showToast
        this.sendReports = sendReports
        this.exitOnIgnorable = exitOnIgnorableFatalExceptions
        this.registerHandler(context)
    }

    /**
     * Sets a [callback] to run when crash is detected
     */
    fun setCallback(callback: CrashCallback) {
        this.callback = callback
    }

    /**
     * Executed when a fatal unhandled exception is detected
     */
    private fun handleFatal(context: Context, thread: Thread, exception: Throwable) {
        // A second call while a crash is being handled returns at once and leaves the exit to the
        // first call.
        if (handlingCrash) {
            return
        }
        try {
            this.handlingCrash = true
            AppLog.error(logTag, "FATAL: ${thread.name}, PID: ${Process.myPid()}")
            reportException(context, exception)
            // Runs after reporting, so the report is recorded even if the callback throws.
            callback?.onCrash(context, thread, exception)
        } catch (e: Exception) {
            // DeadObjectException means the other side of a binder call is gone; logging it is
            // skipped.
            if (e !is DeadObjectException) {
                try {
                    AppLog.errorWithCause(logTag, "Error reporting crash", e)
                } catch (ignore: Exception) {
                }
            }
        } finally {
            // Runs on every path, including a thrown Error, so each call that passes the guard
            // ends the process with status 10.
            exitProcess(10)
        }
    }

    private fun setCrashlyticsExtras(context: Context) {
        try {
            // Example: total 64 MB and free 16 MB give used 48 MB; with max 256 MB the available
            // key is 208 MB.
            val usedMemory = runtime.totalMemory() - runtime.freeMemory()
            FirebaseCrashlytics.getInstance().setCustomKey("used_memory", usedMemory)
            FirebaseCrashlytics.getInstance().setCustomKey("available_memory", runtime.maxMemory() - usedMemory)
            this.getExtras(context).forEach { (key, value) ->
                FirebaseCrashlytics.getInstance().setCustomKey(key, value)
            }
        } catch (e: Exception) {
            // A failure here is logged and recorded, then ignored, so reportException still
            // records the main exception.
            AppLog.warnWithCause(logTag, "Unable to set extras", e)
            try {
                FirebaseCrashlytics.getInstance().recordException(e)
            } catch (ignore: Exception) {
            }
        }
    }

    private fun shouldExit(thread: Thread, exception: Throwable): Boolean {
        // javaClass.toString() gives text like class android.database.sqlite.SQLiteException, so
        // any class whose name contains android.database counts as ignorable unless
        // exitOnIgnorable is set.
        return exitOnIgnorable || !exception.javaClass.toString().contains("android.database")
    }
}
