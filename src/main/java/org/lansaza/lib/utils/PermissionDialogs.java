/*
 * Static helpers that show the app's not-allowed dialogs and start permission requests. Both
 * messages go through one private builder, so they share the same title and a single OK button.
 * The two request helpers only hand the Permission's data to an Activity or a Fragment, which then
 * gets the system's answer in its own callback.
 */
package org.lansaza.lib.utils;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.lansaza.lib.R;
import org.lansaza.lib.permission.Permission;

/**
 * Dialogs that tell the user an action is not allowed.
 */
public class PermissionDialogs {

    private PermissionDialogs() {
    }

    /**
     * The OK button has no listener, so a tap just closes the dialog. context must be able to host
     * an AppCompat dialog, such as an activity with an AppCompat theme.
     */
    private static void showNotAllowed(@NonNull Context context, @StringRes int message) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_not_allowed_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** Tells that a locked komponent can be exported only by its author. */
    public static void showExportNotAllowed(@NonNull Context context) {
        showNotAllowed(context, R.string.dialog_export_not_allowed);
    }

    /** Tells that this locked komponent can't be unlocked. */
    public static void showUnlockNotAllowed(@NonNull Context context) {
        showNotAllowed(context, R.string.dialog_unlock_not_allowed);
    }

    /** Asks for the permission's grants; the activity gets the result under the request code. */
    public static void requestPermission(@NonNull Activity activity, @NonNull Permission permission, int requestCode) {
        permission.requestFromActivity(activity, requestCode);
    }

    /** Asks for the permission's grants; the fragment gets the result. */
    public static void showPermissionDialog(@NonNull Fragment fragment, @NonNull Permission permission) {
        // The answer arrives in the fragment's onRequestPermissionsResult under
        // permission.getRequestCode(), not under a code the caller picks as in requestPermission.
        fragment.requestPermissions(permission.getPermissions(), permission.getRequestCode());
    }
}
