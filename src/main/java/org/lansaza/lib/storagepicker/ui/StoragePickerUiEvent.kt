/*
 * Sealed set of picker UI events; only OnConfirmFolder carries data.
 */
package org.lansaza.lib.storagepicker.ui

import android.net.Uri

sealed class StoragePickerUiEvent {
    data class OnConfirmFolder(val uri: Uri, val appendFolderSuffix: Boolean = false) :
        StoragePickerUiEvent()

    /**
     * A data class needs a constructor property, so this optional Unit? holds nothing.
     */
    data class OnSelectFolder(val unit: Unit? = null) : StoragePickerUiEvent()
    data class OnSkip(val unit: Unit? = null) : StoragePickerUiEvent()
}
