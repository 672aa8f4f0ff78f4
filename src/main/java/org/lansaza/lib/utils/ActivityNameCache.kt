/*
 * Asks the package manager once per package for its launcher activity and keeps the answer,
 * including a miss, in a concurrent map for the life of the process.
 */
package org.lansaza.lib.utils

import android.content.Context
import java.util.concurrent.ConcurrentHashMap

/**
 * Remembers, per package, the class name of the activity its launcher intent opens, so the
 * package manager is asked once per package for the life of the process.
 */
object ActivityNameCache {

    /** Package name to launcher activity class; "" marks a package with none. */
    private val cache = ConcurrentHashMap<String, String>()

    /**
     * Returns the class name of [pkg]'s launcher activity, or null when the package is blank, not
     * installed or has no launcher activity.
     */
    @JvmStatic
    fun findLauncherActivity(context: Context, pkg: String?): String? {
        if (pkg.isNullOrBlank()) return null
        val className = cache.getOrPut(pkg) {
            try {
                // ConcurrentHashMap holds no nulls, so a missing launcher or a failed query is
                // stored as "" and turned back into null on return; that package is never asked
                // again.
                context.packageManager.getLaunchIntentForPackage(pkg)?.component?.className ?: ""
            } catch (e: Exception) {
                ""
            }
        }
        return className.ifEmpty { null }
    }
}
