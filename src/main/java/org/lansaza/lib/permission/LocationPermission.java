/*
 * Describes the foreground location permission: fine and coarse location, icon, texts and request
 * code. Whether it is needed and whether it counts as granted both depend on WeatherSettings,
 * re-read on every call. getHelpTopic, run on a worker thread, turns on background updates in the
 * location broker and returns the location update flag.
 */
package org.lansaza.lib.permission;

import android.Manifest;
import android.content.Context;

import androidx.annotation.WorkerThread;
import androidx.annotation.NonNull;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import resources.AppResources.DrawableResources;
import resources.AppResources.StringResources;
import org.lansaza.config.WeatherSettings;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.BrokerManager;
import org.lansaza.lib.brokers.LocationBroker;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.render.Preset;
import org.lansaza.lib.utils.IdGenerator;

public class LocationPermission extends Permission {
    /**
     * Set once when the class loads and shared by every instance.
     */
    private static final int requestCode = IdGenerator.nextId();

    @Override
    public boolean isAllGranted(@NonNull Context context) {
        // Counts as granted when the first weather location is not read from the GPS. Only the coarse
        // permission is checked, even though fine location is also requested.
        return !WeatherSettings.Companion.getInstance(context).getLocation(0).isGPS() || super.isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @NonNull
    @Override
    public String[] getPermissions() {
        // Both precisions are requested together; the user may grant only coarse, which
        // isAllGranted accepts.
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    }

    @Override
    public IIcon getIcon() {
        return CommunityMaterial.Icon.cmd_map_marker;
    }

    @Override
    public int getIconRes() {
        return DrawableResources.ic_permission_location;
    }

    @Override
    public String getRationale(@NonNull Context context) {
        return context.getString(StringResources.permission_location_rationale);
    }

    @Override
    public int getRequestCode() {
        return requestCode;
    }

    @Override
    public String getTitle(@NonNull Context context) {
        return context.getString(StringResources.permission_location);
    }

    /**
     * Same broker step as the background permission: the cast assumes the LOCATION broker is a
     * LocationBroker, which then gets setBackgroundEnabled(true).
     */
    @WorkerThread
    @Override
    public UpdateFlags getHelpTopic(@NonNull Context context) {
        ((LocationBroker) BrokerManager.getInstance(context).getBroker(BrokerType.LOCATION)).setBackgroundEnabled(true);
        return UpdateFlags.FLAG_UPDATE_LOCATION;
    }

    @Override
    public boolean isAvailable(@NonNull Preset preset) {
        // The Android context comes through the preset's root module, since isAvailable receives
        // no Context.
        Context context = preset.getRootModule().getKContext().getAndroidContext();
        // Needs the preset to update on location and the first weather location to be read from
        // the GPS.
        return preset.getUpdateFlags().contains(UpdateFlags.FLAG_UPDATE_LOCATION) && WeatherSettings.Companion.getInstance(context).getLocation(0).isGPS();
    }

}
