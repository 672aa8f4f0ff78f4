/*
 * Gives the crash handler extra report fields and forwards reporting calls to it. getExtras adds a
 * launcher entry and one entry per top-level key of the local config JSON. A failure in either
 * part becomes an "Unknown: message" value rather than stopping the report. sendReport starts the
 * handler with flags chosen by build type.
 */
package org.lansaza.lib.utils

import android.content.Context
import android.content.Intent
import com.google.gson.JsonObject
import org.lansaza.config.BuildEnv
import org.lansaza.config.provider.LocalConfigProvider
import org.lansaza.lib.crash.CrashCallback
import org.lansaza.lib.crash.CrashHandler
import org.lansaza.lib.extensions.getLauncherPackage

/**
 * Used for sending extra information in the extras section of the report
 */
object DebugInfoCollector : CrashHandler() {

    override fun getExtras(context: Context): Map<String, String> {
        return hashMapOf<String, String>().apply {
            put("launcher", getLauncherInfo(context))
            addConfigEntries(context, this)
        }
    }

    private fun addConfigEntries(context: Context, result: HashMap<String, String>) {
        try {
            parseObject(
                LocalConfigProvider.HELPER.getConfigJson(context),
                JsonObject::class.java
            )?.let {
                // Each key gets a config/ prefix so it cannot clash with the launcher entry;
                // values are Gson's JSON text, so string values keep their quotes.
                it.entrySet()?.forEach { entry ->
                    result["config/${entry.key}"] = entry.value.toString()
                }
            }
        } catch (e: Exception) {
            // Any config entries written before the failure stay in the map beside this one.
            result["config"] = "Unknown: ${e.message}"
        }
    }

    private fun getLauncherInfo(context: Context): String {
        return try {
            val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
            val pkg = context.getLauncherPackage()
            if (pkg.isNullOrEmpty()) {
                "Unable to get launcher info"
            } else {
                // Gives the launcher's package name followed by its version name in brackets.
                String.format("%s (v%s)", pkg, PackageUtils.getVersionName(context, pkg))
            }
        } catch (e: Exception) {
            "Unknown: ${e.message}"
        }
    }

    /** Reports [e] with the app's extras, as [reportException]. */
    fun report(context: Context?, e: Throwable) {
        reportException(context, e)
    }

    /** Reports [e] when it is caught by a handler rather than thrown, as [reportException]. */
    fun handleException(context: Context?, e: Throwable) {
        reportException(context, e)
    }

    /** Sets [callback] to run on a fatal crash, as [setCallback]. */
    fun addCrashCallback(callback: CrashCallback) {
        setCallback(callback)
    }

    fun sendReport(context: Context) {
        // The first flag is true only outside debug and staging builds, and the other three are
        // true only inside them.
        super.init(
            context,
            !BuildEnv.isDebugOrStaging(),
            BuildEnv.isDebugOrStaging(),
            BuildEnv.isDebugOrStaging()
        )
    }
}
