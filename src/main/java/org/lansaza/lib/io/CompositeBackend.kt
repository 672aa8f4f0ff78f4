/*
 * Combines several FileBackend instances into one, asking them in list order. Reads, local files,
 * cache refreshes and timestamps come from the first backend that yields a result. Editability
 * needs every backend to agree, and listings merge all of them. The order of the list passed in
 * sets the priority.
 */
package org.lansaza.lib.io

import android.content.Context
import org.lansaza.lib.KFile
import org.lansaza.lib.StreamData
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

internal class CompositeBackend(kFile: KFile, private val backends: List<FileBackend>) : FileBackend(kFile) {

    @Throws(IOException::class)
    override fun openFile(context: Context): StreamData {
        for (bk in backends) {
            try {
                // Only FileNotFoundException moves on to the next backend; any other IOException
                // propagates at once and later backends are not tried.
                return bk.openFile(context)
            } catch (ignored: FileNotFoundException) {
            }

        }
        // Also reached when the backend list is empty.
        throw FileNotFoundException("File not found on any provider " + kFile)
    }

    override fun getLocalFile(context: Context): File? {
        for (bk in backends) {
            val file = bk.getLocalFile(context)
            if (file != null) {
                return file
            }
        }
        return null
    }

    @Throws(IOException::class)
    override fun refreshCache(context: Context): Boolean {
        for (bk in backends) {
            if (bk.refreshCache(context)) {
                return true
            }
        }
        return false
    }

    override val isEditable: Boolean
        get() {
            for (bk in backends) {
                // An empty list yields true, since no backend is there to veto.
                if (!bk.isEditable) {
                    return false
                }
            }
            return true
        }

    override fun getLastModified(context: Context): Long {
        for (bk in backends) {
            val last = bk.getLastModified(context)
            // Zero counts as "no timestamp", so that backend is skipped; if every backend reports
            // 0, the result is 0.
            if (last != 0L) {
                return last
            }
        }
        return 0
    }

    @Throws(IOException::class)
    override fun listFiles2(context: Context, filter: KFile.NameFilter): Array<KFile> {
        // Results are concatenated in backend order with no de-duplication, and an exception from
        // any backend aborts the whole listing.
        val files = backends.flatMap {
            it.listFiles2(context, filter).asList()
        }
        return files.toTypedArray()
    }
}
