/*
 * Immutable picker state; every field has a default, so StoragePickerUiState() needs no arguments.
 */
package org.lansaza.lib.storagepicker.ui

import android.net.Uri

data class StoragePickerUiState(
    val movingData: Boolean = false,
    val movingProgress: Float = 0f,
    val showFolderDialog: Uri? = null,
    val errorMessages: List<Throwable> = emptyList(),
)
