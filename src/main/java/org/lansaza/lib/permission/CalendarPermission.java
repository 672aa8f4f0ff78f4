/*
 * Describes the calendar read permission: the Android permission, icon, texts, request code and
 * whether a preset needs it. getHelpTopic consults isAllGranted and may change the calendar broker
 * before returning the calendar update flag.
 */
package org.lansaza.lib.permission;

import android.Manifest;
import android.content.Context;

import androidx.annotation.NonNull;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import resources.AppResources.DrawableResources;
import resources.AppResources.StringResources;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.CalendarBroker;
import org.lansaza.lib.brokers.BrokerManager;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.render.Preset;
import org.lansaza.lib.utils.IdGenerator;

public class CalendarPermission extends Permission {
    /**
     * Set once when the class loads and shared by every instance.
     */
    private static final int requestCode = IdGenerator.nextId();

    @NonNull
    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.READ_CALENDAR};
    }

    @Override
    public IIcon getIcon() {
        return CommunityMaterial.Icon.cmd_calendar;
    }

    @Override
    public int getIconRes() {
        return DrawableResources.ic_permission_calendar;
    }

    @Override
    public String getRationale(@NonNull Context context) {
        return context.getString(StringResources.permission_calendar_rationale);
    }

    @Override
    public int getRequestCode() {
        return requestCode;
    }

    @Override
    public String getTitle(@NonNull Context context) {
        return context.getString(StringResources.permission_calendar);
    }

    @Override
    public UpdateFlags getHelpTopic(@NonNull Context context) {
        // Only when the permission is held is setEnabled(false) called on the calendar broker;
        // either way the calendar update flag is returned. The cast assumes the CALENDAR broker is
        // a CalendarBroker.
        if (isAllGranted(context)) {
            ((CalendarBroker) BrokerManager.getInstance(context).getBroker(BrokerType.CALENDAR)).setEnabled(false);
        }
        return UpdateFlags.FLAG_UPDATE_CALENDAR;
    }

    @Override
    public boolean isAvailable(@NonNull Preset preset) {
        // Available only when the preset's feature flags enable this bit.
        return preset.getFeatureFlags().isEnabled(128);
    }
}
