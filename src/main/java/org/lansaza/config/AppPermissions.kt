/*
 * Defines the app's fixed permission requests and records, per permission string, whether the app
 * has already asked for it. Each request bundles a request code from IdGenerator.nextId(), the
 * permission strings and two string resources. shouldRequest and markRequested read and write the
 * same "<permission>_requested" flag in the private "permissions" preferences. A permission
 * therefore counts as unasked until markRequested has stored that flag.
 */
package org.lansaza.config

import android.Manifest
import android.content.Context
import org.lansaza.lib.utils.IdGenerator

object AppPermissions {
    /** This object, under the name some callers use. */
    @JvmStatic
    val instance: AppPermissions
        get() = this

    val locationPermission =
        PermissionRequest(
            IdGenerator.nextId(),
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
            ),
            AppResources.StringResources.permission_location,
            AppResources.StringResources.permission_location_rationale,
        )

    val storagePermission =
        PermissionRequest(
            IdGenerator.nextId(),
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            AppResources.StringResources.permission_external_storage,
            AppResources.StringResources.permission_external_storage_rationale,
        )

    val calendarPermission =
        PermissionRequest(
            IdGenerator.nextId(),
            arrayOf(Manifest.permission.READ_CALENDAR),
            AppResources.StringResources.permission_calendar,
            AppResources.StringResources.permission_calendar_rationale,
        )

    /**
     * Returns true until markRequested has stored the flag for this exact string, because a
     * missing key reads as false.
     */
    @JvmStatic
    fun shouldRequest(
        context: Context,
        permission: String,
    ): Boolean =
        !context
            .getSharedPreferences("permissions", Context.MODE_PRIVATE)
            .getBoolean("${permission}_requested", false)

    @JvmStatic
    fun markRequested(
        context: Context,
        permission: String,
    ) = context
        .getSharedPreferences("permissions", Context.MODE_PRIVATE)
        .edit()
        .putBoolean("${permission}_requested", true)
        .apply()
}
