/*
 * Helpers that read a ZipInputStream forward, entry by entry, consuming what they pass over.
 */
package org.lansaza.lib.extensions

import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

/**
 * The callback receives this stream positioned at the entry's data; the next getNextEntry skips
 * whatever it left unread.
 */
@Throws(IOException::class)
fun ZipInputStream.forEachEntry(callback: (ZipEntry, InputStream) -> Unit) {
    while (true) {
        callback(getNextEntry() ?: break, this)
    }
}

@Throws(FileNotFoundException::class, IOException::class)
fun ZipInputStream.findZipEntryFile(
    vararg files: String
): ZipEntryFile {
    // No names, or an empty first name, returns without reading any entry.
    if (files.isEmpty() || files.first().isEmpty()) {
        return ZipEntryFile(null, this, 0L)
    }
    do {
        val entry = this.nextEntry ?: break
        // Names must match exactly; on a match the stream is left at that entry's data.
        if (entry.name in files) {
            return ZipEntryFile(entry.name, this, entry.lastModifiedTime?.toMillis() ?: 0)
        }
    } while (true)
    // Reached only after every entry was consumed.
    throw FileNotFoundException("None of these files have been found in ZIP stream: ${files}")
}

/** [findZipEntryFile] with the stream as first argument. */
@JvmName("findZipEntryFileIn")
@Throws(FileNotFoundException::class, IOException::class)
fun findZipEntryFile(stream: ZipInputStream, vararg files: String): ZipEntryFile =
    stream.findZipEntryFile(*files)
