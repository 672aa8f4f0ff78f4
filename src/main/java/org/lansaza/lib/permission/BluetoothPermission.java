/*
 * Describes the Bluetooth permission: the Android permission to request for the running version,
 * its icon, texts and request code, and whether a preset needs it. Granting changes no broker;
 * getHelpTopic just returns the Bluetooth update flag.
 */
package org.lansaza.lib.permission;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import resources.AppResources.DrawableResources;
import resources.AppResources.StringResources;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.render.Preset;
import org.lansaza.lib.utils.IdGenerator;

public class BluetoothPermission extends Permission {
    /**
     * Set once when the class loads and shared by every instance.
     */
    private static final int requestCode = IdGenerator.nextId();

    @NonNull
    @Override
    public String[] getPermissions() {
        // From Android 12 (API 31) connecting is a runtime permission, BLUETOOTH_CONNECT; older
        // versions ask for BLUETOOTH_ADMIN instead.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new String[]{Manifest.permission.BLUETOOTH_CONNECT}
                : new String[]{Manifest.permission.BLUETOOTH_ADMIN};
    }

    @Override
    public IIcon getIcon() {
        return CommunityMaterial.Icon.cmd_google_nearby;
    }

    @Override
    public int getIconRes() {
        return DrawableResources.ic_permission_bluetooth;
    }

    @Override
    public String getRationale(@NonNull Context context) {
        return context.getString(StringResources.permission_bt_rationale);
    }

    @Override
    public int getRequestCode() {
        return requestCode;
    }

    @Override
    public String getTitle(@NonNull Context context) {
        return context.getString(StringResources.permission_bt);
    }

    @Override
    public UpdateFlags getHelpTopic(@NonNull Context context) {
        return UpdateFlags.FLAG_UPDATE_BLUETOOTH;
    }

    @Override
    public boolean isAvailable(@NonNull Preset preset) {
        // Available only when the preset's feature flags enable this bit.
        return preset.getFeatureFlags().isEnabled(1048576);
    }
}
