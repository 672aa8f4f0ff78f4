package org.lansaza.storage

/**
 * Holds URI and name information of a file entry found by the StorageScanner
 */
data class FileScannerEntry(
    val uri: String,
    val name: String,
)
