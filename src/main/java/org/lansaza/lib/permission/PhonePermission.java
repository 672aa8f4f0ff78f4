/*
 * Permission group for reading the phone state, made up of the single READ_PHONE_STATE permission
 * with its own request code, texts, signal icon and help topic.
 */
package org.lansaza.lib.permission;

import android.Manifest;
import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import org.lansaza.config.BuildEnv;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.render.Preset;
import org.lansaza.lib.utils.IdGenerator;

import cf.AppResources;

public class PhonePermission extends Permission {
    /**
     * Taken from IdGenerator once, when the class is initialized, so this group keeps one request
     * code for the life of the process.
     */
    private static final int requestCode = IdGenerator.nextId();

    @NonNull
    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.READ_PHONE_STATE};
    }

    @Override
    public IIcon getIcon() {
        return CommunityMaterial.Icon.cmd_signal;
    }

    @DrawableRes
    @Override
    public int getIconRes() {
        return AppResources.DrawableResources.ic_permission_signal;
    }

    @Override
    public String getRationale(@NonNull Context context) {
        return context.getString(AppResources.StringResources.permission_phone_state_rationale);
    }

    public int getRequestCode() {
        return requestCode;
    }

    @Override
    public String getTitle(@NonNull Context context) {
        return context.getString(AppResources.StringResources.permission_phone_state);
    }

    @Override
    public UpdateFlags getHelpTopic(@NonNull Context context) {
        return UpdateFlags.PHONE_STATE;
    }

    @Override
    public boolean isAvailable(@NonNull Preset preset) {
        // Debug and staging builds offer this group regardless of the preset; other builds offer
        // it only when the preset's feature flags include bit 4096.
        return BuildEnv.isDebugOrStaging() || preset.getFeatureFlags().hasFlag(4096);
    }
}
