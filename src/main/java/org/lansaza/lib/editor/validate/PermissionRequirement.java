/*
 * Adapts a Permission so the validator can treat it like any other requirement, taking title,
 * summary, icon and request code from the wrapped permission. It is met only when every permission
 * in the group is granted, applies when the permission is available for the preset, and asks
 * through PermissionDialogs. A result counts only when extra names one of the group's permissions.
 */
package org.lansaza.lib.editor.validate;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import org.lansaza.lib.AppContext;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.permission.Permission;
import org.lansaza.lib.render.Preset;
import org.lansaza.lib.utils.PermissionDialogs;

class PermissionRequirement extends Requirement {

    private static final String logTag = AppLog.tagFor(PermissionRequirement.class);

    private final Permission permission;

    protected PermissionRequirement(@NonNull Context context, @NonNull Permission permission) {
        super(context,
                permission.getTitle(context),
                permission.getSummary(context),
                permission.getIcon());
        this.permission = permission;
    }

    @Override
    public boolean isSupported(@NonNull Context context) {
        return permission.isAllGranted(context);
    }

    @Override
    public int getRequestCode() {
        return permission.getRequestCode();
    }

    @Override
    public UpdateFlags handleResult(@NonNull Context context, int resultCode, Object extra) {
        // A result whose extra is not a String naming a member of this group returns NONE, even if
        // resultCode says granted.
        if (extra instanceof String && permission.containsPermission((String)extra)) {
            if (resultCode == PackageManager.PERMISSION_GRANTED) {
                UpdateFlags refreshFlags = permission.getHelpTopic(context);
                // Requesting the update here as well as returning the flags means the refresh
                // happens even if the caller ignores the returned value.
                AppContext.requestUpdate(context, logTag, refreshFlags);
                return refreshFlags;
            } else {
                AppLog.warn(logTag, "Denied access to permission: " + permission.getTitle(context));
            }
        }
        return UpdateFlags.NONE;
    }

    @Override
    public boolean appliesTo(@NonNull Activity activity, @NonNull Preset preset, boolean onlyCritical) {
        return permission.isAvailable(preset);
    }

    @Override
    public void startRequest(@NonNull Activity activity) {
        PermissionDialogs.requestPermission(activity, permission, getRequestCode());
    }
}
