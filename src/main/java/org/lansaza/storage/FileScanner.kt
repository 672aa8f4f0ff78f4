/*
 * Gathers files by running each registered scanner in order, starting with a DefaultScanner, and
 * emitting one result list per scanner on the IO dispatcher. A scanner that throws IOException is
 * logged and skipped, so later scanners still run.
 */
package org.lansaza.storage

import android.content.Context
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.logTag
import org.lansaza.storage.scanners.DefaultScanner
import org.lansaza.storage.scanners.Scanner

class FileScanner {

    private val sources = arrayListOf<Scanner>(
        DefaultScanner()
    )

    /**
     * Returns this for chaining; the flow reads sources only when collected, so scanners added
     * later still take part.
     */
    fun addSource(source: Scanner): FileScanner {
        sources.add(source)
        return this
    }

    suspend fun fetch(context: Context, folder: String, filter: (item: String) -> Boolean): Flow<List<FileScanResult>> = withContext(Dispatchers.IO) {
        return@withContext flow {
            sources.forEach { src ->
                try {
                    val items = src.scan(context, folder, filter)
                    emit(items)
                } catch (e: IOException) {
                    Logger.warnWithCause(logTag(), "Unable to scan source: $src", e)
                }
            }
        }.flowOn(Dispatchers.IO)
    }
}
