/*
 * Serves read-only data about a space to other apps, where the URI path names a variant, a numeric
 * id and a command. query and openFile both parse the path with parseSpaceId and parseCommand;
 * "info" leads to a cursor and "png" to a file descriptor. For the default variant the provider
 * answers itself, with no cursor and the notification archive file for png. Every other variant is
 * handed to the subclass through querySpace and openSpaceFile. Inserts, updates and deletes change
 * nothing and report zero or null.
 */
package org.lansaza.lib

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.FileNotFoundException
import java.io.InvalidObjectException
import org.lansaza.config.SpaceId
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.notify.NotifyService2

/**
 * A [ContentProvider] that exposes a [SpaceId] to other applications: "info" queries return a
 * cursor and "png" files can be opened. Paths look like /<variant>/<id>/<command>.
 */
abstract class OnScreenSpaceInfoProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        return false
    }

    /**
     * The type depends only on the lowercased third segment. For example, .../audio.ogg gives
     * audio/ogg and .../png gives image/png, while info, any other command or a path too short to
     * hold a command gives text/plain.
     */
    override fun getType(uri: Uri): String {
        return if (AUDIO_COMMAND == parseCommand(uri)) {
            "audio/ogg"
        } else if (PNG_EXTENSION == parseCommand(uri))
            "image/png"
        else
            "text/plain"
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        var result: Cursor? = null
        val spaceId = parseSpaceId(uri)
        val command = parseCommand(uri)
        // A URI with fewer than three segments, a variant that fails to parse or a non-numeric id
        // yields null without using the context.
        if (spaceId != null && command != null) {
            try {
                val context = context
                val isPreset = context != null &&
                        command != AUDIO_COMMAND &&
                        command == INFO_COMMAND
                // Only the info command produces a cursor; png, audio.ogg and any other command
                // return null.
                if (isPreset) {
                    result = queryCursor(context!!, spaceId)
                }

            } catch (e: Exception) {
                // Any exception from building the cursor is logged and the method returns null
                // instead of throwing.
                AppLog.warn(logTag(this), "Unable to get info for query: $uri")
            }

        }
        return result
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    @Throws(FileNotFoundException::class)
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        val spaceId = parseSpaceId(uri)
        val command = parseCommand(uri)
        if (spaceId != null && command != null) {
            try {
                val appContext = context
                // Only png opens a file. For the default variant the descriptor is read-only, and
                // for other variants it is whatever openSpaceFile returns.
                val isPreset = appContext != null &&
                        command == PNG_EXTENSION
                if (isPreset) {
                    return openDescriptor(appContext!!, spaceId)
                }

            } catch (e: Exception) {
                // Exceptions, including a FileNotFoundException from opening the archive file, are
                // logged with their cause and end in a null result.
                AppLog.warnWithCause(logTag(this), "Unable to get info for query: $uri", e)
            }

        }
        return null
    }

    /**
     * Parses the command from the third path segment of the URI, such as "png" or "info"
     */
    private fun parseCommand(uri: Uri): String? {
        val pathSegments = uri.pathSegments
        return if (pathSegments != null && pathSegments.size >= 3) {
            // Lowercasing lets PNG or Info match the lowercase command constants.
            pathSegments[2].lowercase()
        } else {
            null
        }
    }

    /**
     * Parses the [SpaceId] from the first two path segments of the URI (variant name and id)
     */
    private fun parseSpaceId(uri: Uri): SpaceId? {
        val pathSegments = uri.pathSegments
        if (pathSegments != null && pathSegments.size >= 3) {
            // For a path such as /<name>/12/PNG the variant is parsed from the lowercased first
            // segment, the id is 12 and the command is png.
            val variantName = pathSegments[0].lowercase()
            val variant: PresetVariant?
            try {
                variant = PresetVariant.fromFileName(variantName)
            } catch (e: InvalidObjectException) {
                // An InvalidObjectException from fromFileName makes the whole URI unparseable
                // rather than failing the call.
                return null
            }

            // A non-integer segment such as "abc", or a number outside the Int range, gives null.
            val spaceId = pathSegments[1].toIntOrNull() ?: return null
            return SpaceId(variant, spaceId)
        }
        return null
    }

    private fun queryCursor(context: Context, spaceId: SpaceId): Cursor? {
        // The default variant never has an info cursor; only other variants reach querySpace.
        return if (spaceId.variant == PresetVariant.defaultVariant()) {
            null
        } else querySpace(context, spaceId)
    }

    private fun openDescriptor(context: Context, spaceId: SpaceId): ParcelFileDescriptor? {
        return if (spaceId.variant == PresetVariant.defaultVariant()) {
            // The archive file is looked up by the numeric id alone, and a null file gives a null
            // descriptor.
            val archiveFile = NotifyService2.getInstance(context).getArchiveFile(spaceId.spaceId)
            archiveFile?.let { ParcelFileDescriptor.open(it, ParcelFileDescriptor.MODE_READ_ONLY) }
        } else {
            openSpaceFile(context, spaceId)
        }
    }

    /**
     * Called only for non-default variants, and only after the command has matched png
     * (openSpaceFile) or info (querySpace).
     */
    abstract fun openSpaceFile(context: Context, spaceId: SpaceId): ParcelFileDescriptor?

    abstract fun querySpace(context: Context, spaceId: SpaceId): Cursor?

    companion object {
        private val PNG_EXTENSION = "png"
        private val AUDIO_COMMAND = "audio.ogg"
        private val INFO_COMMAND = "info"
    }
}
