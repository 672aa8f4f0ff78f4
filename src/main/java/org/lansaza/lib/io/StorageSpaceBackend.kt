/*
 * Maps a KFile onto a real file inside the SpaceStorage chosen by space id at construction,
 * locating it by the KFile's name alone. Reads use a FileInputStream and listings enumerate that
 * file's directory entries. Timestamps come from File.lastModified, and the backend reports itself
 * as editable.
 */
package org.lansaza.lib.io

import android.content.Context
import android.net.Uri
import org.lansaza.config.SpaceId
import org.lansaza.lib.KFile
import org.lansaza.lib.StreamData
import org.lansaza.storage.SpaceStorage
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException

class StorageSpaceBackend(kFile: KFile, spaceId: SpaceId) : FileBackend(kFile) {
    private val storageSpace: SpaceStorage
    override val isEditable: Boolean = true

    init {
        this.storageSpace = SpaceStorage.forSpace(spaceId)
    }

    override fun getLastModified(context: Context): Long {
        // File.lastModified returns 0 for a missing file, so a missing file reads as having no
        // timestamp.
        return getLocalFile(context).lastModified()
    }

    override fun getLocalFile(context: Context): File {
        return storageSpace.getFile(context, kFile.name)
    }

    @Throws(FileNotFoundException::class)
    override fun openFile(context: Context): StreamData {
        val bindFile = getLocalFile(context)
        // A missing file becomes FileNotFoundException before any stream is created.
        if (!bindFile.exists()) {
            throw FileNotFoundException("SD KFile not found: " + this)
        }
        return StreamData.Builder(kFile, FileInputStream(bindFile))
                .setLength(bindFile.lastModified())
                .setUri(Uri.parse(bindFile.toURI().toString()))
                .build()
    }

    override fun listFiles2(context: Context, filter: KFile.NameFilter): Array<KFile> {
        val files = ArrayList<KFile>()
        val out = getLocalFile(context).list()
        // File.list returns null when the path is not a readable directory, which here gives an
        // empty array.
        if (out != null && out.isNotEmpty()) {
            val outFilter = out.filter { filter.accept(it) }
            for (fileName in outFilter) {
                files.add(KFile.Builder(kFile).appendPath(fileName).build())
            }
        }
        return files.toTypedArray()
    }
}
