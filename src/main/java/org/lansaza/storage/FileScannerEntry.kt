package org.lansaza.storage

/**
 * Holds URI and name information of a file entry found by the StorageScanner
 */
data class FileScannerEntry(
    val uri: String,
    val name: String,
) {
    /** Same as [uri]. */
    val path: String
        get() = uri
}

/** The entry a [org.lansaza.storage.scanners.Scanner] returns: the same (uri, name) record. */
typealias FileEntry = FileScannerEntry

/** The entry the fetch of a scanner source returns: the same (uri, name) record. */
typealias FileScanResult = FileScannerEntry
