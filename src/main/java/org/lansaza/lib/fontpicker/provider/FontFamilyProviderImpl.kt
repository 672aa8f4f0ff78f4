/*
 * Turns a font URI into an Android Typeface by loading the file through the storage data source
 * client on the IO dispatcher. fetchTypeface builds on fetchFile, and cancelDownload builds its
 * request from the URI the same way fetchFile does.
 */
package org.lansaza.lib.fontpicker.provider

import android.app.Application
import android.graphics.Typeface
import java.io.File
import java.io.FileNotFoundException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.lansaza.storage.DataSourceClient
import org.lansaza.storage.DataSourceRequest
import org.lansaza.storage.StorageUri

class FontFamilyProviderImpl(
    val application: Application
) : FontFamilyProvider {

    override suspend fun fetchTypeface(uri: String): Result<Typeface> {
        return withContext(Dispatchers.IO) {
            val fileResult = fetchFile(uri)
            if (fileResult.isSuccess) {
                // A successful result that holds no file is reported as a FileNotFoundException.
                fileResult.getOrNull()?.let { file ->
                    try {
                        // Any exception thrown while reading the file as a font becomes a failed
                        // Result instead of propagating.
                        Result.success(Typeface.createFromFile(file))
                    } catch (e: Exception) {
                        Result.failure(e)
                    }
                } ?: Result.failure(FileNotFoundException("Unable to download font"))
            } else {
                // The load's own exception is passed on to the caller.
                Result.failure(fileResult.exceptionOrNull() ?: FileNotFoundException())
            }
        }
    }

    override suspend fun fetchFile(uri: String): Result<File> {
        return withContext(Dispatchers.IO) {
            val dataSourceClient = DataSourceClient.getInstance(application)
            val dataSourceRequest = DataSourceRequest.builder(StorageUri.parse(uri)).build()
            dataSourceClient.load(application, dataSourceRequest)
        }
    }

    override suspend fun cancelDownload(uri: String) {
        return withContext(Dispatchers.IO) {
            val dataSourceClient = DataSourceClient.getInstance(application)
            // Built the same way as in fetchFile, from the same URI string.
            val dataSourceRequest = DataSourceRequest.builder(StorageUri.parse(uri)).build()
            dataSourceClient.cancel(application, dataSourceRequest)
        }
    }
}
