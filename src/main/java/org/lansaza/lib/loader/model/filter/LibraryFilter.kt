/*
 * Builds the library list from document-backed entries, namely document packs and document file
 * sources. Its empty item depends on the app settings: with a document folder set it shows a
 * no-local-widgets message, and otherwise it offers a folder picker entry. The filter returns the
 * app's storage permission request and reports that it is not hidden.
 */
package org.lansaza.lib.loader.model.filter

import android.content.Context
import org.lansaza.config.AppPermissions
import org.lansaza.config.AppSettings
import org.lansaza.config.PermissionRequest
import org.lansaza.lib.loader.data.BaseLoaderEntry
import org.lansaza.lib.loader.data.DataItem
import org.lansaza.lib.loader.data.DocumentFileSource
import org.lansaza.lib.loader.data.DocumentPack
import org.lansaza.lib.loader.data.EmptyListItemEntry
import org.lansaza.lib.loader.data.PickStorageEntry
import pe.R

class LibraryFilter constructor(
        customSorter: String? = null,
        customMatchers: List<String> = emptyList()
) : NamedFilter(NAME, customSorter, customMatchers) {

    companion object {
        const val NAME = "library"
    }

    /**
     * This value is read once, when the filter is constructed, so AppPermissions.instance must
     * already be usable at that point.
     */
    private val storagePermission: PermissionRequest = AppPermissions.instance.storagePermission

    override fun getLabel(context: Context): String? = context.getString(R.string.loader_menu_library)

    override fun createEmptyItem(context: Context): DataItem {
        // The settings are read on each call, so setting a folder changes the empty item the next
        // time it is created.
        return if (AppSettings.getInstance(context).getDocumentFolder() != null) {
            EmptyListItemEntry(
                    R.drawable.ic_folder,
                    R.string.loader_no_local_widgets_title,
                    R.string.loader_no_local_widgets_desc)
        } else {
            // With no document folder set, this picker entry replaces the empty-list message and
            // uses the pick-folder action text.
            PickStorageEntry(R.string.action_pick_folder, R.string.storage_picker_desc)
        }
    }

    override fun isHidden(): Boolean {
        return false
    }

    override fun getPermission(): PermissionRequest {
        return storagePermission
    }

    override fun matches(context: Context, entry: BaseLoaderEntry): Boolean {
        return (entry is DocumentPack)
                || (entry is DocumentFileSource)
    }

}
