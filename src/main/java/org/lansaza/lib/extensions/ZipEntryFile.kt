package org.lansaza.lib.extensions

import java.io.InputStream

/**
 * An entry found in a ZIP stream by [findZipEntryFile]: its [name] (null when no entry was
 * asked for), the stream positioned at its data and its modification time (0 when unknown).
 */
class ZipEntryFile(
    val name: String?,
    private val stream: InputStream,
    private val lastModified: Long
) {
    /** The ZIP stream, positioned at this entry's data; closing it closes the whole archive. */
    fun inputStream(): InputStream = stream

    /** The modification time of the entry in ms since the epoch, 0 when unknown. */
    fun lastModified(): Long = lastModified
}
