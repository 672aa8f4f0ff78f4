package org.lansaza.lib.fontpicker.provider

import android.app.Application
import android.graphics.Typeface

import java.io.File
import java.io.FileNotFoundException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.lansaza.storage.FontStorage
import org.lansaza.storage.StorageKey
import org.lansaza.storage.StoragePath

class ApplicationFontProvider(val application: Application) : FontProvider {
    /**
     * Loads a typeface from a given URI.
     *
     * @param uri The URI of the typeface file.
     * @return A Result containing the loaded typeface or a failure if the loading fails.
     */
    override suspend fun loadTypeface(uri: String): Result<Typeface> {
        // Downloading and parsing are blocking file work, so both run on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            val file = downloadFile(uri)
            // A success may still hold a null file, so that case becomes a FileNotFoundException
            // rather than a typeface load from nothing.
            if (file.isSuccess) {
                file.getOrNull()?.let {
                    try {
                        Result.success(Typeface.createFromFile(it))
                    } catch (e: Exception) {
                        Result.failure(e)
                    }
                } ?: Result.failure(FileNotFoundException("Unable to download font"))

            } else {
                // A failure with no attached exception still reports FileNotFoundException, so
                // callers always get a throwable.
                Result.failure(file.exceptionOrNull() ?: FileNotFoundException())
            }
        }
    }

    /**
     * Downloads a file from a given URI.
     *
     * @param uri the URI of the file to download
     * @return a Result containing the downloaded file or a failure if the download fails
     */
    override suspend fun downloadFile(uri: String): Result<File> {
        return withContext(Dispatchers.IO) {
            // Storage is looked up per call from the application context; the URI string is parsed
            // into a storage key.
            val storage = FontStorage.getInstance(application)
            storage.getFile(application, StorageKey.builder(StoragePath.parseUri(uri)).build())
        }
    }

    /**
     * Preloads a font file from the provided [uri].
     *
     * @param uri The URI of the font file to preload.
     */
    override suspend fun preload(uri: String) {
        withContext(Dispatchers.IO) {
            val storage = FontStorage.getInstance(application)
            storage.load(application, StorageKey.builder(StoragePath.parseUri(uri)).build())
        }
    }
}
