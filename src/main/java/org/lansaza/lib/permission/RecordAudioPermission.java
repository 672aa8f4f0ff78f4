/*
 * Permission group for recording audio that asks for RECORD_AUDIO together with
 * MODIFY_AUDIO_SETTINGS, with its own request code, texts, icon and help topic.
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
import org.lansaza.lib.utils.IdGenerator;

import cf.AppResources;

public class RecordAudioPermission extends Permission {
    /**
     * Taken from IdGenerator once, when the class is initialized, and returned unchanged by
     * getRequestCode.
     */
    private static final int requestCode = IdGenerator.nextId();

    @NonNull
    @Override
    public String[] getPermissions() {
        // Both entries are part of the group, so isAllGranted is true only when both are granted.
        return new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS};
    }

    @Override
    public IIcon getIcon() {
        return CommunityMaterial.Icon.cmd_chart_bar_stacked;
    }

    @DrawableRes
    @Override
    public int getIconRes() {
        return AppResources.DrawableResources.ic_permission_record_audio;
    }

    @Override
    public String getRationale(@NonNull Context context) {
        return context.getString(AppResources.StringResources.permission_record_audio_rationale);
    }

    public int getRequestCode() {
        return requestCode;
    }

    @Override
    public String getTitle(@NonNull Context context) {
        return context.getString(AppResources.StringResources.permission_record_audio);
    }


    @Override
    public UpdateFlags getHelpTopic(@NonNull Context context) {
        return UpdateFlags.RECORD_AUDIO;
    }

    @Override
    public boolean isAvailable(@NonNull Preset preset) {
        // Offered only when the preset's feature flags include bit 262144; unlike PhonePermission,
        // there is no debug-build exception.
        return preset.getFeatureFlags().hasFlag(262144);
    }
}
