/*
 * Folder-backed pack that lists the files matching a name filter as PackFileEntry items. Each
 * item's path is formed by joining the file name onto this folder's path.
 */
package org.lansaza.lib.loader.data

import android.content.Context
import androidx.documentfile.provider.DocumentFile
import org.lansaza.lib.extensions.joinPath

class PackFolderEntry(
    private val base: DocumentFile,
    private val path: String,
    parent: DocumentPack?,
    license: PackLicense
) : FolderItem(base, path, parent, license) {

    companion object {

        /**
         * Returns a one-element list holding a root folder with no parent. Its license is built
         * from proUser and false.
         */
        fun create(
            base: DocumentFile,
            path: String,
            proUser: Boolean
        ): List<DataPack> = listOf(
            PackFolderEntry(
                base,
                path,
                null,
                PackLicense(proUser, false)
            )
        )
    }

    /**
     * A child with a null name is tested and joined as an empty string. The kept children are
     * returned in the natural order of PackFileEntry.
     */
    override fun loadItems(context: Context, filter: PresetLoader.NameFilter): List<PresetLoader> =
        children.filter { f ->
            val fileName = f.name.orEmpty()
            filter.accept(fileName)
        }.map {
            val fileName = it.name.orEmpty()
            val newPath = path.joinPath(fileName)
            PackFileEntry(this, it, newPath)
        }.sorted()

}
