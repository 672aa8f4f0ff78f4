/*
 * Describes the permission to place phone calls: the single CALL_PHONE permission, icon, texts and
 * request code, and a preset feature-flag check for availability. Granting changes no broker
 * state; getHelpTopic returns the default update flag.
 */
package org.lansaza.lib.permission;

import android.Manifest;
import android.content.Context;

import androidx.annotation.NonNull;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import resources.AppResources.DrawableResources;
import resources.AppResources.StringResources;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.render.Preset;
import org.lansaza.lib.utils.IdGenerator;

public class CallPhonePermission extends Permission {
    /**
     * Set once when the class loads and shared by every instance.
     */
    private static final int requestCode = IdGenerator.nextId();

    @NonNull
    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.CALL_PHONE};
    }

    @Override
    public IIcon getIcon() {
        return CommunityMaterial.Icon.cmd_phone_outgoing;
    }

    @Override
    public int getIconRes() {
        return DrawableResources.ic_permission_call;
    }

    @Override
    public String getRationale(@NonNull Context context) {
        return context.getString(StringResources.permission_call_rationale);
    }

    @Override
    public int getRequestCode() {
        return requestCode;
    }

    @Override
    public String getTitle(@NonNull Context context) {
        return context.getString(StringResources.permission_call);
    }

    @Override
    public UpdateFlags getHelpTopic(@NonNull Context context) {
        return UpdateFlags.FLAG_UPDATE_DEFAULT;
    }

    @Override
    public boolean isAvailable(@NonNull Preset preset) {
        // Available only when the preset's feature flags enable this bit; the other flag-based
        // permissions test different bits of the same flags.
        return preset.getFeatureFlags().isEnabled(65536);
    }
}
