/*
 * Permission group for access to app usage statistics. It is checked through the app-ops service
 * rather than ContextCompat, because that access is granted in system settings and not in a
 * runtime dialog. The group is never offered for any preset.
 */
package org.lansaza.lib.permission;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.AppContext;
import org.lansaza.lib.render.Preset;
import org.lansaza.lib.utils.IdGenerator;

import cf.AppResources;

public class UsageStatsPermission extends Permission {
    private static final int requestCode = IdGenerator.nextId();

    /**
     * Replaces the base per-permission loop: grant state comes from the GET_USAGE_STATS app-op for
     * this app's uid and package. MODE_ALLOWED is granted. With MODE_DEFAULT on API 23 or later,
     * the result depends on checkCallingOrSelfPermission for PACKAGE_USAGE_STATS. Any other mode,
     * for example MODE_IGNORED, gives false.
     */
    @Override
    public boolean isAllGranted(@NonNull Context context) {
        AppOpsManager appOps = (AppOpsManager) context
                .getSystemService(Context.APP_OPS_SERVICE);
        // If the system returns no AppOpsManager, the permission is reported as not granted.
        if (appOps != null) {
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    Process.myUid(), context.getPackageName());
            // Below API 23 the default mode counts as granted
            return mode == AppOpsManager.MODE_ALLOWED || (mode == AppOpsManager.MODE_DEFAULT && (!AppContext.isAtLeastApi(23) || context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED));
        }
        return false;
    }

    /**
     * Marked as requiring API 23, so callers below that level must not reach this method.
     */
    @RequiresApi(api = 23)
    @NonNull
    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.PACKAGE_USAGE_STATS};
    }

    @Override
    public IIcon getIcon() {
        return CommunityMaterial.Icon.cmd_account_network;
    }

    @DrawableRes
    @Override
    public int getIconRes() {
        return AppResources.DrawableResources.ic_permission_data_usage;
    }

    @Override
    public String getRationale(@NonNull Context context) {
        return context.getString(AppResources.StringResources.permission_usagestats_desc);
    }

    public int getRequestCode() {
        return requestCode;
    }

    @Override
    public String getTitle(@NonNull Context context) {
        return context.getString(AppResources.StringResources.permission_usagestats);
    }

    @Override
    public UpdateFlags getHelpTopic(@NonNull Context context) {
        return UpdateFlags.USAGE_STATS;
    }

    @Override
    public boolean isAvailable(@NonNull Preset preset) {
        // Returns false for every preset, so this group is never offered.
        return false;
    }
}
