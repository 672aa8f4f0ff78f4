/*
 * Wraps one runtime permission group with its request code and its name and rationale strings. It
 * decides between showing the system prompt and falling back to an always-denied handler.
 * request() asks the system only while shouldShowRationale holds, then marks every permission as
 * requested in AppPermissions. Later calls therefore depend on the system's rationale answer.
 */
package org.lansaza.config

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.annotation.StringRes
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import org.lansaza.lib.AppLog
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.extensions.startActivitySafely

class PermissionRequest(private val requestId: Int,
                        private val permissionIds: Array<String>,
                        @StringRes val nameResId: Int,
                        @StringRes val rationaleResId: Int) {

    /**
     * True if any permission was never marked as requested or the system wants a rationale shown;
     * a null activity gives false.
     */
    private fun shouldShowRationale(activity: Activity?): Boolean {
        if (activity == null) return false
        return permissionIds.any {
            AppPermissions.shouldRequest(activity, it) || ActivityCompat.shouldShowRequestPermissionRationale(activity, it)
        }
    }

    private fun openAppSettings(context: Context) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", context.packageName, null)
        context.startActivitySafely(intent)
    }

    fun hasAllPermissions(context: Context): Boolean =
            permissionIds.all {
                if (ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED) {
                    false
                } else {
                    true
                }
            }

    /**
     * By default the fallback opens this app's details screen in system settings, where the user
     * can grant the permission by hand.
     */
    fun request(activity: Activity, onAlwaysDenied: () -> Unit = { openAppSettings(activity) }) {
        AppLog.infoFormatted(logTag, "Requesting permission: %s", this)
        if (shouldShowRationale(activity)) {
            ActivityCompat.requestPermissions(activity, permissionIds, requestId)
            permissionIds.forEach { AppPermissions.markRequested(activity, it) }
        } else {
            onAlwaysDenied()
        }
    }

    override fun toString(): String = permissionIds.joinToString(", ")
}
