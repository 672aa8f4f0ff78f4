/*
 * Defines what every backend must do to read, list and time a KFile, and a factory that picks the
 * implementation from the file's authority. Subclasses supply openFile, listFiles2 and
 * getLastModified. The base class supplies defaults: no local file, not editable, and a cache
 * refresh that reads the file once through openFile. It also offers helpers that list an asset
 * folder or the entries of an archive stream. The factory checks the authority in a fixed order:
 * app space id, then sdcard, then this app's authority prefix, and anything else is treated as a
 * foreign package.
 */
package org.lansaza.lib.io

import android.content.Context
import android.content.res.AssetManager
import org.lansaza.config.AppSettings
import org.lansaza.lib.KFile
import org.lansaza.lib.StreamData
import org.lansaza.lib.caching.KFileCache
import org.lansaza.lib.utils.ArchiveUtils
import java.io.File
import java.io.IOException
import java.io.InputStream

abstract class FileBackend(kFile: KFile) {

    private val file: KFile = kFile

    protected val kFile: KFile
        get() = file

    /**
     * Always false; editable backends override isEditable instead of changing this.
     */
    private val editable = false

    @Throws(IOException::class)
    abstract fun openFile(context: Context): StreamData

    @Throws(IOException::class)
    abstract fun listFiles2(context: Context, filter: KFile.NameFilter): Array<KFile>

    abstract fun getLastModified(context: Context): Long

    open val isEditable: Boolean
        get() = editable

    open fun getLocalFile(context: Context): File? {
        return null
    }

    @Throws(IOException::class)
    open fun refreshCache(context: Context): Boolean {
        val cache = KFileCache.getInstance(context)
        // Returns true when the file is already cached or was read successfully, and false only
        // when opening or closing throws; exceptions from the cache lookup itself propagate.
        if (cache.getFile(context, file, false) == null) {
            // Not cached yet, opening the file once is enough to fill the cache
            try {
                openFile(context).stream.close()
                return true
            } catch (ignored: Exception) {
            }

            return false
        }
        return true
    }

    @Throws(IOException::class)
    protected fun listAssets(assets: AssetManager, filter: KFile.NameFilter, result: ArrayList<KFile>) {
        // With an archive set, the asset named by archive is opened and its entries are listed for
        // file.path; otherwise file.path is an asset folder.
        if (file.archive.isNotEmpty()) {
            listArchiveFiles(assets.open(file.archive), filter, result)
        } else {
            // A null result from AssetManager.list adds nothing.
            assets.list(file.path)?.forEach { name ->
                if (filter.accept(name)) {
                    result.add(KFile.Builder(file).appendPath(name).build())
                }
            }
        }
    }

    @Throws(IOException::class)
    protected fun listArchiveFiles(inputStream: InputStream, filter: KFile.NameFilter, result: ArrayList<KFile>) {
        // Each accepted name is appended to the current KFile, so the results are children of this
        // file, added to the caller's list.
        ArchiveUtils.listFiles(inputStream, file.path).forEach { name ->
            if (filter.accept(name)) {
                result.add(KFile.Builder(file).appendPath(name).build())
            }
        }
    }

    companion object Factory {
        fun create(context: Context, kFile: KFile): FileBackend {
            val backend: FileBackend
            // A space id wins over the sdcard check. The own-package test is a case-insensitive
            // prefix match, so any authority starting with this app's authority is served from
            // local assets.
            backend = if (KFile.spaceIdFromAuthority(kFile.authority) != null) {
                // Files from App Spaces
                StorageSpaceBackend(kFile, KFile.spaceIdFromAuthority(kFile.authority)!!)
            } else if (KFile.isSdcardAuthority(kFile.authority)) {
                // First try Document Files and then fall back to the package backend
                CompositeBackend(kFile,
                        listOf(
                                DocumentFileBackend(kFile), ForeignPackageBackend(kFile)
                        )
                )
            } else if (kFile.authority.startsWith(AppSettings.getInstance(context).getAuthority(), true)) {
                // Assets of our own package
                OwnPackageBackend(kFile)
            } else {
                // Assets packages / Plugins
                ForeignPackageBackend(kFile)
            }
            return backend
        }
    }
}
