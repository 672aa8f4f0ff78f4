package org.lansaza.lib.fontpicker.provider

import android.graphics.Typeface

import java.io.File

/**
 * Interface for a font provider.
 *
 * This interface provides three methods: [loadTypeface], [downloadFile] and [preload].
 * The [loadTypeface] method loads a typeface from a given URI and returns the loaded typeface or a
 * failure if the loading fails.
 * The [downloadFile] method downloads a file from a given URI and returns a Result containing
 * the downloaded file or a failure if the downloading fails.
 * Implementations of this interface should provide the functionality to load and download font
 * files based on the provided URI.
 */
interface FontProvider {
    /**
     * Loads a typeface from a given URI.
     *
     * @param uri The URI of the typeface file.
     * @return A Result containing the loaded typeface or a failure if the loading fails.
     */
    suspend fun loadTypeface(uri: String): Result<Typeface>

    /**
     * Downloads a file from a given URI.
     *
     * @param uri the URI of the file to download
     * @return a Result containing the downloaded file or a failure if the download fails
     */
    suspend fun downloadFile(uri: String): Result<File>

    /**
     * Preloads a font file from the provided [uri]. The default implementation does nothing.
     *
     * @param uri The URI of the font file to preload.
     */
    suspend fun preload(uri: String) {
    }
}
