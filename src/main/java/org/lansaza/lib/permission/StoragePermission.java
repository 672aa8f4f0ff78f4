/*
 * Describes the external storage permission: read and write storage, icon, texts and request code.
 * It is offered for every preset. Once handled, getHelpTopic announces a change of SD content by
 * broadcast, refreshes storage through StorageUtils, and returns the default update flag.
 */
package org.lansaza.lib.permission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import resources.AppResources.DrawableResources;
import resources.AppResources.StringResources;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.render.Preset;
import org.lansaza.lib.utils.IdGenerator;
import org.lansaza.lib.utils.StorageUtils;

public class StoragePermission extends Permission {
    /**
     * Set once when the class loads and shared by every instance.
     */
    private static final int requestCode = IdGenerator.nextId();

    @NonNull
    @Override
    public String[] getPermissions() {
        return new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
    }

    @Override
    public IIcon getIcon() {
        return CommunityMaterial.Icon.cmd_sd;
    }

    @Override
    public int getIconRes() {
        return DrawableResources.ic_permission_storage;
    }

    @Override
    public String getRationale(@NonNull Context context) {
        return context.getString(StringResources.permission_external_storage_rationale);
    }

    @Override
    public int getRequestCode() {
        return requestCode;
    }

    @Override
    public String getTitle(@NonNull Context context) {
        return context.getString(StringResources.permission_external_storage);
    }

    @Override
    public UpdateFlags getHelpTopic(@NonNull Context context) {
        // Broadcast first, then refresh; the intent carries only the action, with no extras or
        // target package, so any receiver registered for that action may get it.
        context.sendBroadcast(new Intent("org.lansaza.action.SD_CONTENT_CHANGED"));
        StorageUtils.refreshStorage(context);
        return UpdateFlags.FLAG_UPDATE_DEFAULT;
    }

    @Override
    public boolean isAvailable(@NonNull Preset preset) {
        // Ignores the preset, so storage is always listed.
        return true;
    }
}
