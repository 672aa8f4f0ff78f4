/*
 * Represents a folder reached by a path under a DocumentFile base as a DataPack. The path is
 * resolved once, and the folder's plain-file children are cached. The folder's last-modified time
 * serves as both the timestamp and the URI version. isAvailable rescans and refreshes that cache,
 * so callers learn about changes only by calling it.
 */
package org.lansaza.lib.loader.data

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import org.lansaza.lib.extensions.findByPath
import resources.R

abstract class FolderItem(
    base: DocumentFile,
    private val path: String,
    parent: FolderItem?,
    license: PackLicense
) : DataPack(parent, license) {

    private val file: DocumentFile?
    private val sortOrder = -50
    /**
     * Holds a last-modified time, not a byte count, and is zero when the folder is not found.
     */
    private var size: Long = 0

    protected var children: List<DocumentFile> = emptyList()

    /**
     * Needs the order shown, because listChildren reads file, which must already be resolved.
     */
    init {
        file = base.findByPath(path = this.path)
        size = file?.lastModified() ?: 0L
        children = listChildren()
    }

    private fun listChildren(): List<DocumentFile> {
        // A missing folder, or null entries, give an empty or shorter list rather than failing.
        return file?.listFiles()?.filter { it != null && it.isFile }?.toList().orEmpty()
    }

    override fun getDescription(context: Context): String =
        context.getString(R.string.item_count, items.size)

    override fun getTimestamp(context: Context): Long {
        return size
    }

    override fun getSummary(context: Context): String {
        return PackageResourceUri.create(context.packageName, 0).toString()
    }

    /**
     * Always -50, which sorts below the 0 or 1 that FeaturedItem reports.
     */
    override val index: Int
        get() = sortOrder

    override fun getTitle(context: Context): String {
        return file?.name.orEmpty()
    }

    override fun getName(context: Context): String {
        return ""
    }

    override val uri: Uri
        get() = KustomUri.fromSdcard(path, lastModified = size).uri

    // Reloads the children and reports whether the listing changed
    override fun isAvailable(context: Context): Boolean {
        val newChildren = listChildren()
        return if (children != newChildren) {
            children = newChildren
            size = file?.lastModified() ?: 0L
            true
        } else {
            false
        }
    }
}
