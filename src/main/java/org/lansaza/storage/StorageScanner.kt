package org.lansaza.storage

import android.content.Context
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import org.lansaza.lib.AppLog
import org.lansaza.lib.extensions.LogTags
import org.lansaza.storage.scanners.AssetScanner
import org.lansaza.storage.scanners.Scanner

/**
 * File Scanner will walk through all known scanners to retrieve the uri and name
 * of files matching the query string and the filter.
 *
 * Results are returned as a flow of lists of FileScannerEntry, one list per scanner;
 * scanners failing with an IOException are logged and skipped
 */
class StorageScanner {

    /**
     * AssetScanner always runs first, then added scanners in the order they were added.
     */
    private val scanners = arrayListOf<Scanner>(AssetScanner())

    fun addScanner(source: Scanner): StorageScanner = apply {
        scanners.add(source)
    }

    suspend fun scan(
        context: Context,
        query: String,
        filter: (String) -> Boolean,
    ): Flow<List<FileEntry>> =
        withContext(Dispatchers.IO) {
            // The flow is cold: scanners run only when it is collected, on the IO dispatcher.
            flow {
                scanners.forEach { scanner ->
                    try {
                        // Emits one list per scanner.
                        emit(scanner.scan(context, query, filter))
                    } catch (e: IOException) {
                        // Only IOException is caught; any other exception ends the flow.
                        AppLog.warnWithCause(LogTags.logTag(this), "Unable to scan source: $scanner", e)
                    }
                }
            }.flowOn(Dispatchers.IO)
        }
}
