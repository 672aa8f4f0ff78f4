/*
 * Keeps key/value settings and small config files behind one content provider. Callers in any
 * process use Helper, whose companion forwarders are static shortcuts. Helper packs a key and
 * value into a Bundle for ContentResolver.call, and the provider's call reads or commits
 * SharedPreferences and notifies the key's URI. For files, Helper builds files/<folder>/<name>
 * URIs, and the provider maps them to filesDir/<folder>/<name> in openFile and query. Helper's
 * output wrapper notifies the file URI on close.
 */
package org.lansaza.config.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import org.json.JSONObject
import java.io.File
import java.io.FileNotFoundException
import java.io.FilterOutputStream
import java.io.InputStream
import java.io.OutputStream

/**
 * The app's own store of settings, at authority `<package>.provider`. Values live in the
 * provider's SharedPreferences and are read and written through [call]; config files (one per
 * space, e.g. folder "config") live under the app's files dir and are opened through [openFile].
 * Every write notifies the observers of the changed URI, a descendant of [HELPER.getUri].
 */
class LocalConfigProvider : ContentProvider() {

    /**
     * Shared by the Helper (client) side and the call (provider) side, so both agree on method
     * names and on the EXTRA_VALUE Bundle key.
     */
    companion object {
        private const val PREFS_NAME = "local_config"
        private const val PATH_VALUES = "values"
        private const val PATH_FILES = "files"
        private const val METHOD_GET = "get"
        private const val METHOD_PUT = "put"
        private const val METHOD_DUMP = "dump"
        private const val EXTRA_VALUE = "value"

        /** Reads and writes values and config files of the provider from any process. */
        @JvmField
        val HELPER = Helper()

        /** Same as [Helper.getString]. */
        @JvmStatic
        fun getValue(context: Context, key: String, defaultValue: String?): String? =
            HELPER.getString(context, key, defaultValue)

        /** Same as [Helper.putString]. */
        @JvmStatic
        fun setValue(context: Context, key: String, value: String?) =
            HELPER.putString(context, key, value)

        /** Same as [Helper.getUri]. */
        @JvmStatic
        fun getContentUri(context: Context): Uri = HELPER.getUri(context)

        /** Same as [Helper.openInputStream]. */
        @JvmStatic
        fun openStream(context: Context, folder: String, name: String): InputStream? =
            HELPER.openInputStream(context, folder, name)

        /** Same as [Helper.fileLength]. */
        @JvmStatic
        fun fileLength(context: Context, folder: String, name: String): Long =
            HELPER.fileLength(context, folder, name)
    }

    /**
     * Stateless: every method takes a context and goes through its contentResolver, and HELPER is
     * the single instance handed out.
     */
    class Helper internal constructor() {

        /** Returns the root URI of the provider; observers of it see every change. */
        fun getUri(context: Context): Uri = Uri.Builder()
            .scheme("content")
            .authority("${context.packageName}.provider")
            .build()

        /** Returns the URI of the value stored under [key]. */
        fun getValueUri(context: Context, key: String): Uri =
            getUri(context).buildUpon().appendPath(PATH_VALUES).appendPath(key).build()

        /** Returns the URI of the config file [name] in [folder]. */
        fun getFileUri(context: Context, folder: String, name: String): Uri =
            getUri(context).buildUpon().appendPath(PATH_FILES).appendPath(folder).appendPath(name).build()

        /** Returns the value stored under [key], or [defaultValue] when none is stored. */
        fun getString(context: Context, key: String, defaultValue: String?): String? {
            // The default travels with the request, so the provider's prefs.getString can return
            // it for an absent key. The elvis below covers a null reply Bundle. Example: with "x"
            // absent and default "a", the reply holds "a".
            val extras = Bundle().apply { putString(EXTRA_VALUE, defaultValue) }
            return context.contentResolver.call(getUri(context), METHOD_GET, key, extras)
                ?.getString(EXTRA_VALUE) ?: defaultValue
        }

        /** Stores [value] under [key]; null removes it. Observers of the key's URI are notified. */
        fun putString(context: Context, key: String, value: String?) {
            // A null value is put into the Bundle as null, which call reads as a request to remove
            // the key.
            val extras = Bundle().apply { putString(EXTRA_VALUE, value) }
            // The reply is ignored. The provider commits before returning, so the value is stored
            // once this call returns.
            context.contentResolver.call(getUri(context), METHOD_PUT, key, extras)
        }

        /** Returns all stored values as one JSON object text. */
        fun getConfigJson(context: Context): String =
            context.contentResolver.call(getUri(context), METHOD_DUMP, null, null)
                ?.getString(EXTRA_VALUE) ?: "{}"

        /** Opens the config file [name] in [folder] for reading; null when there is none. */
        fun openInputStream(context: Context, folder: String, name: String): InputStream? = try {
            // openFile throws FileNotFoundException for a missing file, which ends up as null
            // here.
            context.contentResolver.openInputStream(getFileUri(context, folder, name))
        } catch (e: FileNotFoundException) {
            null
        }

        /**
         * Opens the config file [name] in [folder] for writing, replacing its content; null when it
         * can't be opened. Observers of the file's URI are notified when the stream is closed.
         */
        fun openOutputStream(context: Context, folder: String, name: String): OutputStream? {
            val uri = getFileUri(context, folder, name)
            val output = try {
                // "wt" opens for writing and truncates, so shorter new content leaves none of the
                // old bytes behind.
                context.contentResolver.openOutputStream(uri, "wt")
            } catch (e: FileNotFoundException) {
                null
            } ?: return null
            // FilterOutputStream's inherited write(ByteArray, Int, Int) writes byte by byte; this
            // override passes the whole range to the wrapped stream.
            return object : FilterOutputStream(output) {
                override fun write(b: ByteArray, off: Int, len: Int) = out.write(b, off, len)

                override fun close() {
                    // Closing first flushes and closes the file, so observers reacting to the
                    // notification read the complete content.
                    super.close()
                    context.contentResolver.notifyChange(uri, null)
                }
            }
        }

        /** Returns the size in bytes of the config file [name] in [folder], 0 when there is none. */
        fun fileLength(context: Context, folder: String, name: String): Long =
            context.contentResolver.query(getFileUri(context, folder, name), null, null, null, null)
                ?.use { if (it.moveToFirst()) it.getLong(it.getColumnIndexOrThrow(OpenableColumns.SIZE)) else 0L }
                ?: 0L
    }

    /**
     * Lazy because the provider's context is only available after it is attached, not during
     * construction.
     */
    private val prefs by lazy {
        context!!.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Nothing to prepare; prefs opens on first use.
     */
    override fun onCreate(): Boolean = true

    /**
     * get: the value of key [arg] (or the default passed in [extras]); put: stores or removes it
     * and notifies its URI; dump: every value as JSON. Returns null for any other method.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        // Without a context the reply is null, which Helper.getString reads as its default.
        val context = context ?: return null
        return when (method) {
            METHOD_GET -> Bundle().apply {
                putString(EXTRA_VALUE, prefs.getString(arg, extras?.getString(EXTRA_VALUE)))
            }
            METHOD_PUT -> {
                val value = extras?.getString(EXTRA_VALUE)
                val editor = prefs.edit()
                if (value == null) editor.remove(arg) else editor.putString(arg, value)
                // commit() writes synchronously, so the change is stored before observers are
                // notified and before the caller's call returns.
                editor.commit()
                // Notifies values/<key>, or values/ with an empty key when arg is null. Observers
                // registered on the root URI with descendants enabled see it too.
                context.contentResolver.notifyChange(HELPER.getValueUri(context, arg ?: ""), null)
                Bundle()
            }
            METHOD_DUMP -> Bundle().apply {
                // mapValues turns every non-null value, such as a string set or a number, into its
                // text. Example: one entry "a" = "1" dumps as {"a":"1"}.
                putString(EXTRA_VALUE, JSONObject(prefs.all.mapValues { it.value?.toString() }).toString())
            }
            else -> null
        }
    }

    /** Returns the file behind a `files/<folder>/<name>` URI, or null for any other URI. */
    private fun fileFor(uri: Uri): File? {
        val segments = uri.pathSegments
        if (segments.size != 3 || segments[0] != PATH_FILES) return null
        // File(...).name keeps only the last name component of each segment.
        val folder = File(context!!.filesDir, File(segments[1]).name)
        return File(folder, File(segments[2]).name)
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        val file = fileFor(uri) ?: throw FileNotFoundException("Not a config file: $uri")
        // ParcelFileDescriptor's create mode makes the file but not its folder, so write modes
        // create the folder first. Reading an absent file throws instead.
        if (mode.contains('w')) {
            file.parentFile?.mkdirs()
        } else if (!file.exists()) {
            throw FileNotFoundException("No config file: $uri")
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }

    /** For a config file URI: one row with its display name and size, empty when it is absent. */
    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        val file = fileFor(uri) ?: return null
        return MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply {
            // No row when the file is absent, which Helper.fileLength reads as 0.
            if (file.exists()) addRow(arrayOf<Any>(file.name, file.length()))
        }
    }

    /**
     * Every config file URI reports JSON; any other URI has no type.
     */
    override fun getType(uri: Uri): String? = if (fileFor(uri) != null) "application/json" else null

    /**
     * Values change only through call and files only through openFile; insert changes nothing and
     * returns null.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    /**
     * delete and update remove or change nothing and report zero rows.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int = 0
}
