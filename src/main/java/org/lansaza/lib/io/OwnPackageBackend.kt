/*
 * Serves files bundled in this app's own assets. openFile opens an asset directly or an entry
 * inside an asset archive, and listFiles2 uses the base class's asset-listing helper. The
 * modification time is this app's own package update time.
 */
package org.lansaza.lib.io

import android.content.Context
import org.lansaza.lib.AppLog
import org.lansaza.lib.KFile
import org.lansaza.lib.StreamData
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.utils.ArchiveUtils
import org.lansaza.lib.utils.getPackageSize
import java.io.IOException
import java.io.InputStream

class OwnPackageBackend internal constructor(kFile: KFile) : FileBackend(kFile) {
    override fun getLastModified(context: Context): Long {
        val myPkg = context.packageName
        try {
            return context.packageManager.getPackageInfo(myPkg, 0).lastUpdateTime
        } catch (ignored: Exception) {
            AppLog.warn(logTag, "Unable to get package last modification for " + myPkg)
        }

        // 0 when the package info lookup throws.
        return 0
    }

    @Throws(IOException::class)
    override fun openFile(context: Context): StreamData {
        val inStream: InputStream
        // With no archive, path names the asset itself. With an archive, an empty path returns the
        // whole archive; otherwise the entry at path inside it.
        if (kFile.archive.isEmpty()) {
            inStream = context.assets.open(kFile.path)
        } else {
            if (kFile.path.isEmpty()) {
                inStream = context.assets.open(kFile.archive)
            } else {
                inStream = ArchiveUtils.openEntry(context.assets.open(kFile.archive), kFile.path)
            }
        }
        val pkgName = context.packageName
        return StreamData.Builder(kFile, inStream)
                .setLength(context.getPackageSize(pkgName))
                .setDisplayName(context.packageName)
                .build()
    }

    @Throws(IOException::class)
    override fun listFiles2(context: Context, filter: KFile.NameFilter): Array<KFile> {
        val files = ArrayList<KFile>()
        val assets = context.assets

        // Fills files through the base helper, which handles both archive and folder listings.
        this.listAssets(assets, filter, files)

        return files.toTypedArray()
    }
}
