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
import org.lansaza.lib.Logger

/**
 * Crash manager for reporting crashes to Firebase Crashlytics and showing a toast.
 */
abstract class CrashlyticsHelper {
    private var showToast: Boolean = false
    private var sendReports: Boolean = false
    private var handlingCrash = false
    private var callback: CrashCallback? = null
    private var exitOnIgnorableFatalExceptions: Boolean = false
    private val runtime: Runtime by lazy { Runtime.getRuntime() }

    /**
     * Handles application initialization in order to catch crashes as soon as possible
     */
    @Synchronized
    fun init(
        context: Context,
        sendReports: Boolean = true,
        showToast: Boolean = false,
        exitOnIgnorableFatalExceptions: Boolean = false
    ) {
        Logger.info(tag(), "Setting up crash manager")
        this.showToast = showToast
        this.sendReports = sendReports
        this.exitOnIgnorableFatalExceptions = exitOnIgnorableFatalExceptions
        registerCrashHandler(context)
    }

    /**
     * Handle app exit in case of fatal crash
     */
    private fun handleFatalCrash(context: Context, thread: Thread, ex: Throwable) {
        // if already handling a crash, do nothing
        if (this.handlingCrash) return
        try {
            // Set before any reporting work so a second crash raised while reporting, on this or
            // another thread, returns early instead of recursing.
            this.handlingCrash = true
            Logger.fatal(tag(), "FATAL: ${thread.name}, PID: " + Process.myPid())

            // Notify about the fatal crash and perform last actions
            recordException(context, ex)
            callback?.onCrash(context, thread, ex)
        } catch (e: Exception) {
            // A DeadObjectException means the remote side is gone; logging it adds nothing, so
            // only other failures are logged.
            if (e !is DeadObjectException) {
                try {
                    Logger.errorWithCause(tag(), "Error reporting crash", e)
                } catch (ignored: Exception) {
                }
            }
        } finally {
            // Runs whether reporting succeeded or threw, so a fatal crash always ends the process
            // with exit code 10 and never returns to the crashed thread.
            exitProcess(10)
        }
    }

    /**
     * Add memory usage and the extras from [getExtras] to the crash report
     */
    private fun setCrashExtras(context: Context) {
        try {
            // Heap in use is the allocated total minus its free part; available is the max heap
            // minus that. With max 256 MB, total 100 MB and free 40 MB, used is 60 MB and
            // available 196 MB.
            val memusage = runtime.totalMemory() - runtime.freeMemory()
            val memavail = runtime.maxMemory() - memusage
            FirebaseCrashlytics.getInstance().setCustomKey("used_memory", memusage)
            FirebaseCrashlytics.getInstance().setCustomKey("available_memory", memavail)
            getExtras(context).forEach { (k, v) ->
                FirebaseCrashlytics.getInstance().setCustomKey(k, v)
            }
        } catch (e: Exception) {
            Logger.warnWithCause(tag(), "Unable to set extras", e)
            // A failure while setting keys is itself recorded, so the crash report still goes out
            // without extras.
            try {
                FirebaseCrashlytics.getInstance().recordException(e)
            } catch (ignore: Exception) {
                // Ignore
            }
        }
    }

    /**
     * Determines if the crash should be handled as fatal
     */
    private fun shouldReport(thread: Thread, ex: Throwable): Boolean {
        // When set, every uncaught throwable takes the fatal path, including the database ones
        // exempted below.
        if (exitOnIgnorableFatalExceptions) {
            return true
        }
        val exin = ex.javaClass.toString()
        // Throwables whose class name mentions android.database are not treated as fatal: they are
        // reported with the thread name and the process keeps running.
        return !exin.contains("android.database")
    }

    /**
     * Adds the given number of log lines from logcat
     */
    fun appendLogcat(result: StringBuilder, lines: Int) {
        try {
            // Dumps the last given number of logcat lines in time format and exits instead of
            // streaming.
            val command = "logcat -d -v time -t $lines"
            val process = runtime.exec(command)
            val reader = BufferedReader(
                InputStreamReader(
                    process.inputStream
                )
            )
            var line = reader.readLine()
            while (line != null) {
                result.append(line)
                result.append(newLine())
                line = reader.readLine()
            }
            reader.close()
        } catch (e: IOException) {
            // On an IO failure the message is appended in place of log lines, so the caller always
            // gets some text.
            result.append(e.message)
        }
    }

    /**
     * Register the default crash handler
     */
    private fun registerCrashHandler(context: Context) {
        Logger.trace(tag(), "Registering crash handler")
        // Replaces any previously installed default handler instead of chaining to it.
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            if (shouldReport(thread, throwable)) {
                handleFatalCrash(context, thread, throwable)
            } else {
                reportWithMessage(context, throwable, "Thread: ${thread.name}")
            }
        }
    }

    /**
     * Reports a crash passing an exception and a message
     */
    fun reportWithMessage(context: Context?, e: Throwable, message: String) {
        recordException(context, RuntimeException(message, e))
    }

    /**
     * Logs the exception, report to crashlytics and show a toast
     */
    fun recordException(context: Context?, e: Throwable) {
        Logger.errorWithCause(tag(), "Exception: ${e.message}", e)
        if (sendReports) {
            try {
                // Extras need a context; with a null context the exception is still sent, only
                // without custom keys.
                if (context != null) {
                    setCrashExtras(context)
                }
                FirebaseCrashlytics.getInstance().recordException(e)
            } catch (ex: Exception) {
                Logger.warnWithCause(tag(), "Unable to send crash to crashlytics", ex)
            }
        }

        if (showToast) {
            // Toasts must be shown from the main looper, and this may run on a crashing background
            // thread.
            Handler(Looper.getMainLooper()).post {
                if (context != null) Toast.makeText(context, e.message, Toast.LENGTH_LONG).show()
                Logger.debug(tag(), "Info: " + context?.let { ctx ->
                    getExtras(ctx).map {
                        "${it.key} -> ${it.value}"
                    }.joinToString("\n")
                })
            }
        }
    }

    /**
     * Gets a list of extra information to be added to crash reports
     */
    abstract fun getExtras(context: Context): Map<String, String>

    /**
     * Also you can set a custom callback to notify when a crash happened
     */
    fun setCallback(callback: CrashCallback) {
        this.callback = callback
    }
}
