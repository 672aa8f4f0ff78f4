/*
 * Describes the background location permission: which Android permission to request, its icon,
 * texts and request code, when it counts as granted, and whether a preset needs it. Below Android
 * 10 (API 29) the permission does not exist, so nothing is requested and it counts as granted.
 * getHelpTopic turns on background updates in the location broker and returns the location update
 * flag.
 */
package org.lansaza.lib.permission;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import androidx.annotation.WorkerThread;
import androidx.annotation.NonNull;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import resources.AppResources.DrawableResources;
import resources.AppResources.StringResources;
import org.lansaza.config.BuildEnv;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.BrokerManager;
import org.lansaza.lib.brokers.LocationBroker;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.render.Preset;
import org.lansaza.lib.utils.IdGenerator;

public class BackgroundLocationPermission extends Permission {
    /**
     * Set once when the class loads, so every instance shares this request code.
     */
    private static final int requestCode = IdGenerator.nextId();

    @Override
    public boolean isAllGranted(@NonNull Context context) {
        // Also counts as granted when the build settings do not require background location,
        // without checking the system permission.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                || !BuildEnv.requiresBackgroundLocation() || super.isGranted(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    @NonNull
    @Override
    public String[] getPermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}
                : new String[]{};
    }

    @Override
    public IIcon getIcon() {
        return CommunityMaterial.Icon.cmd_map_marker;
    }

    @Override
    public int getIconRes() {
        return DrawableResources.ic_permission_bglocation;
    }

    @Override
    public String getSummary(@NonNull Context context) {
        return getRationale(context);
    }

    @Override
    public String getRationale(@NonNull Context context) {
        return context.getString(StringResources.permission_location_background_rationale);
    }

    @Override
    public int getRequestCode() {
        return requestCode;
    }

    @Override
    public String getTitle(@NonNull Context context) {
        return context.getString(StringResources.permission_location_background);
    }

    /**
     * Runs on a worker thread; the cast assumes the broker registered for LOCATION is a
     * LocationBroker, otherwise it throws ClassCastException.
     */
    @WorkerThread
    @Override
    public UpdateFlags getHelpTopic(@NonNull Context context) {
        ((LocationBroker) BrokerManager.getInstance(context).getBroker(BrokerType.LOCATION)).setBackgroundEnabled(true);
        return UpdateFlags.FLAG_UPDATE_LOCATION;
    }

    @Override
    public boolean isAvailable(@NonNull Preset preset) {
        // Needed only when the preset's feature flags have this bit set.
        return preset.getFeatureFlags().isEnabled(524288);
    }
}
