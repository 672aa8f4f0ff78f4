/*
 * Builds preset packs from a `DocumentFile` tree. `loadPacks` creates a root pack for the
 * requested folder and then collects subfolder packs recursively. A subfolder becomes a pack only
 * if one of its direct entries passes the filter, and each pack inherits its parent's license.
 * `loadItems` turns a pack's filter-accepted entries into `DocumentFileSource` items that carry
 * their path.
 */
package org.lansaza.lib.loader.data

import android.content.Context
import androidx.documentfile.provider.DocumentFile
import org.lansaza.lib.extensions.appendPath
import org.lansaza.lib.extensions.evictFromCache
import org.lansaza.lib.extensions.findByPath
import org.lansaza.lib.loader.data.PresetLoader.NameFilter

class DocumentPack(
    base: DocumentFile,
    path: String,
    parent: DocumentPack?,
    license: PackLicense
) : FolderItem(base, path, parent, license) {

    companion object {

        fun loadPacks(
            base: DocumentFile,
            folder: String,
            filter: NameFilter,
            proUser: Boolean,
            clearCache: Boolean = true,
        ): List<DataPack> {
            base.evictFromCache()

            val packs = mutableListOf<DocumentPack>()

            // The root pack is always returned, even when its folder has no matching entries or
            // cannot be found.
            val mainPack = DocumentPack(
                base,
                folder,
                null,
                PackLicense(proUser)
            )
            packs.add(mainPack)
            packs.addAll(
                collectSubfolders(
                    mainPack,
                    base,
                    folder,
                    filter
                )
            )

            return packs
        }

        /**
         * Recursively collect all subfolders of the given folder that contain entries accepted by the filter.
         */
        private fun collectSubfolders(
            parent: DocumentPack,
            base: DocumentFile,
            path: String,
            filter: NameFilter,
        ): List<DocumentPack> {
            val subfolders = mutableListOf<DocumentPack>()
            // A path that can't be resolved yields no subfolders.
            val folder = base.findByPath(path) ?: return subfolders

            val children = folder.listFiles()
                .filter { it.isDirectory }
                .mapNotNull { it.name }
                .filter {
                    // A subfolder is kept only if one of its direct entries passes the filter. A
                    // rejected subfolder's whole subtree is skipped, even if deeper folders would
                    // match. After the first match the flag stays set, but the remaining entries
                    // are still iterated.
                    val subfolder = base.findByPath("$path/$it") ?: return@filter false
                    var containsJson = false
                    subfolder.listFiles()
                        .forEach {
                            if (!containsJson) {
                                it.name?.let { name ->
                                    if (filter.accept(name)) {
                                        containsJson = true
                                    }
                                }
                            }
                        }
                    containsJson
                }

            children.forEach {
                val childPath = "$path/$it"
                // Level-one packs get the root as parent; deeper ones get the enclosing child
                // through the recursive call.
                val childPack = DocumentPack(
                    base,
                    childPath,
                    parent,
                    parent.license
                )
                // Packs are added in pre-order, each child before its own descendants, e.g. "a",
                // "a/b", then "c".
                subfolders.add(childPack)
                subfolders.addAll(
                    collectSubfolders(childPack, base, childPath, filter)
                )
            }

            return subfolders
        }
    }

    private val path: String = path

    /**
     * An entry with a null name is tested against the filter as an empty string, and an empty name
     * is appended to the path.
     */
    override fun loadItems(context: Context, filter: NameFilter): List<PresetLoader> {
        return children
            .filter { filter.accept(it.name ?: "") }
            .map {
                DocumentFileSource(this, it, path.appendPath(it.name ?: ""))
            }
            .toList()
    }
}
