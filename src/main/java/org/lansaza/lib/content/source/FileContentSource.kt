/*
 * Serves plain filesystem paths and file: URIs as File objects. If the path is readable when the
 * source is created, fetch returns it directly. Otherwise fetch looks for a persisted
 * document-tree permission that covers the path, stores the resulting DocumentFile in the source,
 * and copies the document into GenericCache under the file's URI. A cached copy newer than the
 * document is reused. getSize, isValid and hasCache compare timestamps of the file, the document
 * and the cached copy, so their results depend on whether fetch has run yet.
 */
package org.lansaza.lib.content.source

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import org.apache.commons.lang3.StringUtils
import org.lansaza.lib.AppLog
import org.lansaza.lib.KContext
import org.lansaza.lib.caching.GenericCache
import org.lansaza.lib.extensions.logTag
import java.io.File
import java.io.IOException

/**
 * A [ContentSource] accepting regular [File]
 *
 */
class FileContentSource private constructor(uri: String) : ContentSource<File>(uri) {

    /**
     * Only uris starting with "file:" are rewritten, and only that leading scheme is removed.
     * Any other uri is used as a plain path.
     */
    private val file: File = File(if (uri.startsWith("file:")) StringUtils.removeStart(uri, "file:") else uri)
    /**
     * The file's URI string is the key for every GenericCache lookup and write.
     */
    private val fileUri: String = file.toURI().toString()
    /**
     * Checked once at construction; a file that later appears or loses read access does not change
     * this value.
     */
    private val accessible: Boolean = file.exists() && file.canRead()

    /**
     * Filled lazily by fetch, so before the first fetch every document-based check sees null.
     */
    private var documentFile: DocumentFile? = null

    private fun getCachedFile(context: Context): File? = GenericCache.getInstance(context).getFile(fileUri)

    override fun getSize(context: Context): Long {
        // The last-modified time stands in for the size, so the value changes whenever the content
        // does. An inaccessible file uses the cached copy's time, or 0 if no copy exists.
        return if (accessible) file.lastModified() else getCachedFile(context)?.lastModified() ?: 0
    }

    override val type: Class<File>
        get() = File::class.java

    override val isRemote: Boolean
        get() = !accessible

    override fun isAvailable(context: Context): Boolean = true

    // Without a document file this depends on the local file, otherwise on the document
    override val isCacheable: Boolean
        get() = documentFile?.let { !it.exists() } ?: !file.exists()

    override fun isValid(context: Context): Boolean {
        // True for a readable file, before any document is found, or while the found document is
        // readable.
        return accessible || documentFile?.canRead() ?: true
    }

    override fun hasCache(context: Context): Boolean {
        // Compares the cached copy's time with the source's time, with a missing copy counting as
        // 0. For example, a readable file with no cached copy gives 0 < lastModified, which is
        // true. An inaccessible file with no document yet is also true.
        return accessible && (getCachedFile(context)?.lastModified() ?: 0) < file.lastModified()
                || !accessible && (documentFile == null
                || (getCachedFile(context)?.lastModified() ?: 0) < documentFile!!.lastModified())
    }

    @Throws(IOException::class)
    override fun fetch(context: Context, options: LoadOptions): File {
        // A readable local file skips the cache entirely.
        if (accessible) return file

        // The lookup runs only until a document is found; the result is kept for later calls.
        val documentFile = documentFile ?: findPersistedDocumentFile(context, file).also {
            documentFile = it
        }

        if (documentFile == null) throw IOException("Unable to read file ${file.absolutePath}")

        val cache = GenericCache.getInstance(context)
        val cachedFile = cache.getFile(fileUri)
        // Reuses the cached copy only while it is strictly newer than the document; otherwise the
        // document is copied again.
        return if (cachedFile != null && cachedFile.lastModified() > documentFile.lastModified())
            cachedFile
        else cache.cacheDocument(context, fileUri, documentFile)
            ?: throw IOException("Unable to read file ${documentFile.uri}")
    }

    class FileSourceFactory : SourceFactory() {

        override fun accepts(uri: String): Boolean {
            // Accepts absolute paths and file:/ URIs only.
            return uri.startsWith("/") || uri.startsWith("file:/")
        }

        override fun create(uri: String, kContext: KContext?): ContentSource<*> {
            return FileContentSource(uri)
        }
    }

    companion object {

        fun findPersistedDocumentFile(context: Context, file: File): DocumentFile? {
            context.contentResolver.persistedUriPermissions.forEach { uri ->
                val filePath = file.path.substringAfter("sdcard/")
                // The tree path "/tree/primary:Download" gives "Download" as its last part after
                // ":".
                val tree = uri.uri.path
                    ?.split(":")
                    ?.lastOrNull() ?: ""

                // The first persisted tree whose folder prefixes the path wins. The example above
                // gives ".../document/primary%3ADownload%2Fa.png".
                if (tree.isNotBlank() && filePath.startsWith(tree)) {
                    val contentUri = Uri.parse(uri.uri.toString() + "/document/primary%3A" + Uri.encode(filePath))
                    AppLog.info(logTag, "Opening $file as $contentUri")
                    return DocumentFile.fromTreeUri(context, contentUri)
                }
            }
            // No persisted permission covers the path.
            return null
        }
    }

}
