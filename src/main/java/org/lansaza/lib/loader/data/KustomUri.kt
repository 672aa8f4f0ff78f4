/*
 * Wraps an Android Uri with the custom "kuri" scheme, which names one entry inside a zip archive.
 * The archive lives either in document storage (the sdcard authority) or in the assets of another
 * installed package, whose package name is the authority. The factory methods store the archive
 * path as the Uri path and in the archive query parameter, next to the file and modified
 * parameters, and the instance methods read those parameters back. openStream and getLastModified
 * both branch on the authority in the same way, and the provider authority is rejected in both.
 * Equality, hashing and toString all go by the wrapped Uri alone.
 */
package org.lansaza.lib.loader.data

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.InvalidObjectException
import java.util.zip.ZipInputStream
import org.lansaza.config.AppSettings
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.AppLog
import org.lansaza.lib.extensions.findZipEntryFile
import org.lansaza.lib.extensions.joinPath
import org.lansaza.lib.extensions.openInputStream
import org.lansaza.lib.extensions.logTag

class KustomUri private constructor(val uri: Uri) {

    companion object Factory {
        private const val SCHEME_KURI = "kuri"
        private const val SDCARD_AUTHORITY = "org.lansaza.sdcard"
        private const val PROVIDER_AUTHORITY = "org.lansaza.provider"

        private const val ARCHIVE_PARAM = "archive"
        private const val FILE_PARAM = "file"
        private const val AUTHORITY_PARAM = "authority"
        private const val MODIFIED_PARAM = "modified"

        /**
         * Any exception thrown while parsing, for example on a null string, gives false instead of
         * propagating.
         */
        fun isKuri(uri: String?): Boolean = try {
            Uri.parse(uri).scheme == SCHEME_KURI
        } catch (e: Exception) {
            false
        }

        /**
         * A null lastModified is stored as "0", so the modified parameter is always present. Two
         * URIs for the same file with different timestamps are therefore unequal.
         */
        fun fromSdcard(archivePath: String, archiveFilePath: String = "", lastModified: Long? = null): KustomUri {
            return KustomUri(Uri.Builder().apply {
                scheme(SCHEME_KURI)
                authority(SDCARD_AUTHORITY)
                path(archivePath)
                appendQueryParameter(ARCHIVE_PARAM, archivePath)
                appendQueryParameter(FILE_PARAM, archiveFilePath)
                appendQueryParameter(
                    MODIFIED_PARAM, (lastModified ?: 0).toString()
                )
            }.build())
        }

        fun create(
            authority: String,
            pkg: String,
            archive: String,
            modified: Long,
            path: String = ""
        ): KustomUri {
            return KustomUri(Uri.Builder().apply {
                scheme(SCHEME_KURI)
                authority(pkg)
                path(archive)
                appendQueryParameter(ARCHIVE_PARAM, archive)
                appendQueryParameter(FILE_PARAM, path)
                appendQueryParameter(AUTHORITY_PARAM, authority)
                appendQueryParameter(MODIFIED_PARAM, modified.toString())
            }.build())
        }

        /**
         * Neither parse nor wrap checks the scheme or the parameters, so any Uri is accepted.
         */
        fun parse(uri: String): KustomUri {
            return KustomUri(Uri.parse(uri))
        }

        @Suppress("UnsafeExperimentalUsageError", "KotlinRedundantDiagnosticSuppress")
        fun wrap(uri: Uri): KustomUri {
            return KustomUri(uri)
        }
    }

    /**
     * The builder makes the path absolute, so the path comes back as "/p.zip" and needs its slash
     * removed before the asset lookup. The zip is then searched for the entry named by the file
     * parameter, and the caller owns the returned stream.
     */
    private fun openAssetStream(context: Context): InputStream {
        val authority = uri.authority
        val filePath = uri.getQueryParameter(FILE_PARAM)!!
        val packageContext =
            context.createPackageContext(authority, Context.CONTEXT_RESTRICTED)
                ?: throw FileNotFoundException("File not found: $uri")
        return packageContext.assets?.open(uri.path!!.removePrefix("/"))
            ?.let {
                ZipInputStream(it.buffered()).findZipEntryFile(filePath)
                    .inputStream()
            } ?: throw FileNotFoundException("File not found: $uri")
    }

    /**
     * Does the same lookup as openAssetStream, but returns the entry's lastModified value and
     * closes the zip stream through use.
     */
    private fun readAssetLength(context: Context): Long {
        val authority = uri.authority
        val filePath = uri.getQueryParameter(FILE_PARAM)!!
        val packageContext =
            context.createPackageContext(authority, Context.CONTEXT_RESTRICTED)
                ?: throw FileNotFoundException("File not found: $uri")
        return packageContext.assets?.open(uri.path!!.removePrefix("/"))
            ?.let {
                ZipInputStream(it.buffered()).use { zipStream ->
                    zipStream.findZipEntryFile(filePath)
                        .lastModified()
                }
            } ?: throw FileNotFoundException("File not found: $uri")
    }

    /**
     * Returns null when the archive parameter is missing or when AppSettings yields no document
     * for it.
     */
    private fun openArchiveStream(context: Context): InputStream? {
        val archivePath = uri.getQueryParameter(ARCHIVE_PARAM)
        return archivePath
            ?.run { AppSettings[context].getDocumentFolder(this) }
            ?.run { openInputStream(context) }
    }

    /**
     * A missing file parameter and a missing archive are reported with different
     * FileNotFoundException messages.
     */
    private fun openFileStream(context: Context): InputStream {
        val filePath = uri.getQueryParameter(FILE_PARAM)
            ?: throw FileNotFoundException("Empty file uri: $uri")
        val inputStream = openArchiveStream(context)
            ?: throw FileNotFoundException("File not found: $uri")
        return ZipInputStream(inputStream.buffered()).findZipEntryFile(filePath)
            .inputStream()
    }

    private fun readFileLength(context: Context): Long {
        val filePath = uri.getQueryParameter(FILE_PARAM)
            ?: throw FileNotFoundException("Empty file uri: $uri")
        val inputStream = openArchiveStream(context)
            ?: throw FileNotFoundException("File not found: $uri")
        // The archive stream is closed once the timestamp has been read.
        return inputStream.use {
            ZipInputStream(it.buffered()).findZipEntryFile(filePath)
                .lastModified()
        }
    }

    @Throws(IOException::class, PackageManager.NameNotFoundException::class)
    fun openStream(context: Context): InputStream {
        // Any authority other than the two fixed ones is treated as the package name that owns the
        // asset archive.
        return when (uri.authority) {
            SDCARD_AUTHORITY -> openFileStream(context)
            PROVIDER_AUTHORITY -> throw UnsupportedOperationException("Relative auth not supported")
            else -> openAssetStream(context)
        }
    }

    fun listFiles(extensions: List<String>, folders: Boolean = true): List<String> {
        TODO("Implement list files inside archive")
    }

    /**
     * The sdcard authority maps to a fixed kfile authority, and other packages take the stored
     * authority parameter. The path joins archive and file and drops a trailing slash, so an empty
     * file path yields the archive path alone.
     */
    fun toKfileUri(): Uri {
        return Uri.Builder().scheme("kfile").apply {
            authority(
                when (uri.authority) {
                    SDCARD_AUTHORITY -> "org.lansaza.sdcard.000"
                    PROVIDER_AUTHORITY -> throw InvalidObjectException("Relative Uri unsupported")
                    else -> uri.getQueryParameter(AUTHORITY_PARAM)
                }
            )
            val archivePath = uri.getQueryParameter(ARCHIVE_PARAM)
            val filePath = uri.getQueryParameter(FILE_PARAM)
            // encodedPath means the joined path is not percent-encoded again.
            encodedPath(joinPath(archivePath, filePath ?: "").run { removeSuffix("/") })
        }.build()
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun getLastModified(context: Context): Long {
        // Only IOExceptions are logged and turned into 0, which is the same value fromSdcard
        // stores by default. UnsupportedOperationException and NameNotFoundException still
        // propagate.
        return try {
            when (uri.authority) {
                SDCARD_AUTHORITY -> readFileLength(context)
                PROVIDER_AUTHORITY -> throw UnsupportedOperationException("Relative auth not supported")
                else -> readAssetLength(context)
            }
        } catch (e: IOException) {
            AppLog.warnWithCause(logTag, "Unable to get last modification", e)
            0
        }
    }

    /**
     * Example: an archive of "themes.zip" splits to "zip", which is passed to fromFileNameOrNull.
     * If that yields null, the last path segment is tried instead. An archive name without a dot
     * is passed whole.
     */
    fun resolveVariant(): PresetVariant? {
        return uri.getQueryParameter(ARCHIVE_PARAM)
            ?.split(".")
            ?.lastOrNull()
            ?.run { PresetVariant.fromFileNameOrNull(this) }
            ?: uri.pathSegments?.lastOrNull()?.run { PresetVariant.fromFileNameOrNull(this) }
    }

    override fun equals(other: Any?): Boolean {
        return other is KustomUri && other.uri == uri
    }

    override fun hashCode(): Int {
        return uri.hashCode()
    }

    override fun toString(): String = uri.toString()
}
