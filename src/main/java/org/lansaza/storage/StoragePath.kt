package org.lansaza.storage

import android.net.Uri
import androidx.core.net.toUri
import org.lansaza.config.OnScreenSpaceId
import org.lansaza.config.SpaceId
import org.lansaza.lib.AppLog
import org.lansaza.lib.extensions.LogTags

/**
 * Helper to generate and interpreting scheme uris to be used when referencing
 * internal storage or assets files
 */
object StoragePath {
    const val PATH_PARAM = "path"

    const val ARCHIVE_SCHEME = "archive"
    const val ASSETS_SCHEME = "assets"
    const val EXT_SCHEME = "ext"
    const val SPACE_SCHEME = "space"

    /**
     * The archive goes in the uri path and the inner file in the "path" query parameter, which
     * Uri.Builder encodes.
     */
    fun archiveUri(
        archivePath: String,
        filePath: String,
    ): Uri =
        Uri
            .Builder()
            .scheme(ARCHIVE_SCHEME)
            .path(archivePath)
            .appendQueryParameter(PATH_PARAM, filePath)
            .build()

    fun assetsUri(path: String): Uri =
        Uri
            .Builder()
            .scheme(ASSETS_SCHEME)
            .path(path)
            .build()

    /**
     * The space folder is the uri path and the file is kept in the "path" query parameter.
     */
    fun spaceUri(
        spaceId: SpaceId,
        path: String,
    ): Uri =
        Uri
            .Builder()
            .scheme(SPACE_SCHEME)
            .path(spaceId.folderName)
            .appendQueryParameter(PATH_PARAM, path)
            .build()

    /**
     * The same uri as [spaceUri] for an on-screen space, whose folder name has the same form.
     */
    fun spaceUri(
        spaceId: OnScreenSpaceId,
        path: String,
    ): Uri =
        Uri
            .Builder()
            .scheme(SPACE_SCHEME)
            .path(spaceId.folderName)
            .appendQueryParameter(PATH_PARAM, path)
            .build()

    fun extUri(path: String): Uri =
        Uri
            .Builder()
            .scheme(EXT_SCHEME)
            .path(path)
            .build()

    fun parseUri(uriString: String): Uri {
        try {
            return uriString.toUri()
        } catch (e: Exception) {
            AppLog.warn(LogTags.logTag(this), "Cannot parse uri: $uriString")
        }
        return Uri.Builder()
            .scheme("invalid://$uriString")
            .build()
    }

    /** Same as [parseUri]. */
    fun parse(uriString: String): Uri = parseUri(uriString)
}

/** The uri builders of the storage lib, under the name its newer callers use. */
typealias StorageUri = StoragePath
