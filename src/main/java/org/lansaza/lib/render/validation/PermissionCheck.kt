/*
 * Wraps one Permission as a validation check. It is required when the permission applies to the
 * preset and is not fully granted. How it resolves depends on whether a rationale can still be
 * shown.
 */
package org.lansaza.lib.render.validation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.annotation.DrawableRes
import org.lansaza.lib.permission.Permission
import org.lansaza.lib.render.Preset
import resources.AppResources

internal class PermissionCheck(private val permission: Permission) : ValidationCheck {

    override fun getTitle(context: Context) : String {
        return "${context.getString(AppResources.StringResources.permission_required)}: ${permission.getTitle(context)}"
    }
    
    override suspend fun isRequired(context: Context, preset: Preset): Boolean {
        return permission.isAvailable(preset) && !permission.isAllGranted(context)
    }

    override suspend fun resolveResult(activity: Activity): ValidationResult {
        // When shouldShowRationale is true, the permission is returned for an in-app request.
        // Otherwise the user is sent to this app's system details screen with a message asking
        // them to grant it by hand.
        return when {
            permission.shouldShowRationale(activity) -> {
                ValidationResult.PermissionRequired(permission)
            }

            else -> {
                val message = "You need to manually grant the " +
                        "permission: '${permission.getTitle(activity)}' in your Android settings."
                val intent =
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                        // The package URI makes the settings screen open on this app's own details
                        // page.
                        data = Uri.fromParts("package", activity.packageName, null)
                    }

                ValidationResult.ActionRequired(
                    message,
                    intent
                )
            }
        }
    }

    @DrawableRes
    override fun getIconResId(context: Context): Int {
        return permission.iconRes
    }
}
