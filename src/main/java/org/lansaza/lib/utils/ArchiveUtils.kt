/*
 * Walks a ZIP stream entry by entry, either stopping at one entry to hand back the positioned
 * stream or collecting the names directly under a folder. Both compare paths after trimming
 * slashes at both ends, so "/a/b/" and "a/b" are the same.
 */
package org.lansaza.lib.utils

import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipInputStream

/**
 * Reads entries of ZIP archives given as streams.
 */
object ArchiveUtils {

    private fun normalize(path: String?): String = path.orEmpty().trim('/')

    /**
     * The ZIP stream over [archive], positioned at the data of the entry [path] (leading slashes
     * ignored); closing it closes [archive]. Throws FileNotFoundException (after closing
     * [archive]) when there is no such entry.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun openEntry(archive: InputStream, path: String): InputStream {
        val wanted = normalize(path)
        val zip = ZipInputStream(archive.buffered())
        while (true) {
            val entry = zip.nextEntry ?: break
            if (!entry.isDirectory && normalize(entry.name) == wanted) {
                // Reads from the returned stream stop at the end of this entry; only the first
                // matching file counts, and folder entries are skipped.
                return zip
            }
        }
        zip.close()
        throw FileNotFoundException("Entry not found in archive: $path")
    }

    /**
     * The names of the entries (files and folders) directly inside the folder [folder] of the
     * ZIP [archive] ("" or "/" for its root), each once, in archive order. The stream is read to
     * its end but not closed.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun listFiles(archive: InputStream, folder: String?): List<String> {
        val prefix = normalize(folder).let { if (it.isEmpty()) "" else "$it/" }
        val names = LinkedHashSet<String>()
        val zip = ZipInputStream(archive.buffered())
        while (true) {
            val entry = zip.nextEntry ?: break
            val name = normalize(entry.name)
            if (name.startsWith(prefix) && name.length > prefix.length) {
                // With folder "fonts", the entry "fonts/a/b.ttf" adds "a" and "fonts/x.ttf" adds
                // "x.ttf". The entry "fonts/" itself is too short to count, and the set keeps a
                // folder named by many entries only once.
                names.add(name.substring(prefix.length).substringBefore('/'))
            }
        }
        return names.toList()
    }
}
