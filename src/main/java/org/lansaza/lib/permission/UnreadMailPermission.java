/*
 * Permission group for unread-mail counts that asks for phone state, contacts, accounts and
 * Gmail's content-provider permission. It overrides shouldRequest so that the Gmail permission is
 * skipped when the Gmail package is not installed. As a result, isAllGranted can be true on such
 * devices without that permission.
 */
package org.lansaza.lib.permission;

import android.Manifest;
import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.render.Preset;
import org.lansaza.lib.utils.PackageUtils;
import org.lansaza.lib.utils.IdGenerator;

import cf.AppResources;

public class UnreadMailPermission extends Permission {
    private static final int requestCode = IdGenerator.nextId();
    /**
     * Package name that shouldRequest checks through PackageUtils.isPackageInstalled before the
     * Gmail provider permission is counted.
     */
    private static final String GMAIL_PACKAGE = "com.google.android.gm";

    @NonNull
    @Override
    public String[] getPermissions() {
        // Four permissions; the last one belongs to the Gmail app and not to the platform, which
        // is why shouldRequest treats it separately.
        return new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.GET_ACCOUNTS,
                "com.google.android.gm.permission.READ_CONTENT_PROVIDER"
        };
    }

    @Override
    public IIcon getIcon() {
        return CommunityMaterial.Icon.cmd_email_open;
    }

    @DrawableRes
    @Override
    public int getIconRes() {
        return AppResources.DrawableResources.ic_permission_unread;
    }

    @Override
    public String getRationale(@NonNull Context context) {
        return context.getString(AppResources.StringResources.permission_unread_rationale);
    }

    public int getRequestCode() {
        return requestCode;
    }

    @Override
    public String getTitle(@NonNull Context context) {
        return context.getString(AppResources.StringResources.permission_unread_state);
    }

    @Override
    public UpdateFlags getHelpTopic(@NonNull Context context) {
        return UpdateFlags.UNREAD;
    }

    @Override
    public boolean isAvailable(@NonNull Preset preset) {
        // Offered only when the preset's feature flags include bit 32768.
        return preset.getFeatureFlags().hasFlag(32768);
    }

    @Override
    protected boolean shouldRequest(@NonNull Context context, @NonNull String permission) {
        // When Gmail is absent, its provider permission is not requested and isGranted counts it
        // as granted, so the other three permissions alone decide isAllGranted.
        if ("com.google.android.gm.permission.READ_CONTENT_PROVIDER".equals(permission)) {
            if (!PackageUtils.isPackageInstalled(context, GMAIL_PACKAGE)) {
                return false;
            }
        }
        // Every other permission, and the Gmail one when the package is present, falls back to the
        // base rule of always requesting.
        return super.shouldRequest(context, permission);
    }
}
