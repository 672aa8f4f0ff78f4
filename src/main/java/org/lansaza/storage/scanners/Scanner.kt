package org.lansaza.storage.scanners

import android.content.Context
import org.lansaza.storage.FileEntry
import org.lansaza.storage.FileScanResult
import java.io.IOException

/**
 * Implementations return an empty list rather than failing when the folder is absent; the filter
 * receives bare entry names.
 */
interface Scanner {

    /**
     * A rather simple interface that scans storage folders
     * and returns a list of FileEntries. An implementation overrides this or [fetch]; by default
     * it returns what [fetch] finds.
     */
    @Throws(IOException::class)
    suspend fun scan(
        context: Context,
        folder: String,
        filter: (String) -> Boolean
    ): List<FileEntry> = fetch(context, folder, filter)

    /**
     * The scan under the name the scanner sources use; by default it returns what [scan] finds.
     */
    @Throws(IOException::class)
    suspend fun fetch(
        context: Context,
        folder: String,
        filter: (String) -> Boolean
    ): List<FileScanResult> = scan(context, folder, filter)
}

/** The scanner [org.lansaza.storage.FileScanner] runs first: the app's own assets. */
typealias DefaultScanner = AssetScanner

/** Scans a folder of the file system, as [DirectoryScanner] does. */
typealias FileScannerSource = DirectoryScanner

/** Scans the entries of an archive file on the file system, as [ZipScanner] does. */
typealias FileSystemScannerSource = ZipScanner
