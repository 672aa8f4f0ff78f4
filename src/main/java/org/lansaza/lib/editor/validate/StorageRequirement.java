/*
 * Requirement for storage access: it hands Permission.STORAGE to PermissionRequirement and adds no
 * behavior of its own.
 */
package org.lansaza.lib.editor.validate;

import android.content.Context;

import androidx.annotation.NonNull;

import org.lansaza.lib.permission.Permission;

/**
 * Access to the storage, for presets that read files from it.
 */
class StorageRequirement extends PermissionRequirement {

    protected StorageRequirement(@NonNull Context context) {
        super(context, Permission.STORAGE);
    }
}
