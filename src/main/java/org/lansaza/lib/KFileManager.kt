/*
 * Turns paths into files for one on-screen space and loads text, typefaces and icon sets from
 * them. A manager is made by its Builder, which fixes the context, space id, authority and archive
 * path. buildFile joins a path to that authority and archive, and resolveFile turns a KFile into a
 * java.io.File: local files directly, relative ones against the space's archives, and everything
 * through the disk cache. loadTypeface and loadVectorSet build on resolveFile and share caches in
 * the companion object with every manager, along with a set of failed paths that are skipped until
 * clearCache or invalidateFailedPaths empties it.
 */
package org.lansaza.lib

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.util.LruCache
import androidx.annotation.WorkerThread
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import org.lansaza.config.OnScreenSpaceId
import org.lansaza.config.SpaceId
import org.lansaza.lib.caching.KFileCache
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.icons.IconSet
import org.lansaza.storage.OnScreenSpaceStorage

class KFileManager private constructor(builder: Builder) {
    private val context: Context
    val spaceId: OnScreenSpaceId
    val archivePath: String
    val authority: String
    /**
     * Built once, on first access, from the authority and archive path; stays null when the
     * authority is blank, e.g. when the Builder never set one.
     */
    val archiveFile: KFile? by lazy {
        if (authority.isNotBlank()) {
            KFile.Builder()
                .setAuthority(authority)
                .setArchive(archivePath)
                .build()
        } else {
            null
        }
    }
    val archiveUri: String? by lazy { archiveFile?.uriString }

    val spaceStorage: OnScreenSpaceStorage by lazy {
        OnScreenSpaceStorage.create(spaceId)
    }

    init {
        this.context = builder.context
        this.spaceId = builder.spaceId
        // A missing authority or archive path becomes an empty string, so buildFile and
        // archiveFile never receive null.
        this.authority = builder.authority ?: ""
        this.archivePath = builder.archivePath ?: ""
    }

    /**
     * Tries each route in turn: a local file is returned at once, a relative file is first
     * resolved against the space's archives, and the result then goes through the disk cache. A
     * null input, a failed lookup or a missing cache all end in FileNotFoundException.
     */
    @Throws(FileNotFoundException::class)
    @SuppressLint("MissingPermission")
    private fun resolveFile(srcFile: KFile?): File {
        if (srcFile == null) {
            throw FileNotFoundException("File is null")
        }
        var file: KFile = srcFile
        if (file.isLocal(context)) {
            val ret = file.toFile(context) ?: throw FileNotFoundException("File not found: $file")
            return ret
        }

        // The space's folder name gives the SpaceId; when this manager has an archive, a copy of
        // it is passed as an extra base for the lookup.
        if (file.isRelative) {
            val albumArchive = archiveFile
            file =
                    (if (albumArchive == null)
                        file.resolveWithArchives(context, SpaceId.fromFolderName(spaceId.folderName))
                    else
                        file.resolveWithArchives(context, SpaceId.fromFolderName(spaceId.folderName), KFile.Builder(albumArchive).build()))
                            ?: throw FileNotFoundException("Relative file not found: $file")
        }

        // Anything else is resolved through the disk cache
        val diskCache = createDiskCache()
        val ret = diskCache?.getFile(context, file, true)
        return ret ?: throw FileNotFoundException("File not found: $file")
    }

    /**
     * Returns null instead of throwing when the shared cache cannot be obtained, after logging the
     * IOException.
     */
    private fun createDiskCache(): KFileCache? {
        var diskCache: KFileCache? = null
        try {
            diskCache = KFileCache.getInstance(context)
        } catch (e: IOException) {
            Logger.errorWithCause(logTag, "Unable to create cache", e)
        }
        return diskCache
    }

    /**
     * Lines are appended without separators, so a file holding "a", newline, "b" yields "ab". Any
     * IOException, including a failed resolve, is logged and the text read so far is returned,
     * which may be empty.
     */
    fun readFileText(path: String): String {
        val file = buildFile(path)
        val sb = StringBuilder()
        try {
            val br = BufferedReader(InputStreamReader(openFileStream(file)))
            var line: String?
            while (br.readLine().also { line = it } != null) {
                sb.append(line)
            }
            br.close()
        } catch (e: IOException) {
            Logger.errorWithCause(logTag, "Reading: $file", e)
        }
        return sb.toString()
    }

    /**
     * FileNotFoundException is an IOException, so every resolve failure becomes null with a
     * warning rather than a throw.
     */
    @WorkerThread
    fun resolveFileOrNull(file: KFile): File? {
        var ret: File? = null
        try {
            ret = resolveFile(file)
        } catch (e: IOException) {
            Logger.warn(logTag, e.message)
        }
        return ret
    }

    /**
     * A null path adds nothing, so the result names the authority and archive alone.
     */
    fun buildFile(path: String?): KFile =
            KFile.Builder()
                .setAuthority(authority)
                .setArchive(archivePath)
                .appendPath(path)
                .build()

    /**
     * A null or non-font file, or a path that failed before, gives Typeface.DEFAULT without
     * touching the disk. A cached DEFAULT counts as a miss, and a created DEFAULT counts as a
     * failure, so the path is recorded and later calls stop retrying.
     */
    fun loadTypeface(fontFile: KFile?): Typeface {
        return if (fontFile != null && fontFile.isFont) {
            val path = fontFile.cacheKey
            if (failedPaths.contains(path)) {
                return Typeface.DEFAULT
            }
            // Checking and filling the cache under one lock keeps two threads from both creating
            // the same typeface.
            synchronized(typefaceCache) {
                var tf: Typeface? = typefaceCache[path]
                if (tf == null || tf == Typeface.DEFAULT) {
                    try {
                        tf = Typeface.createFromFile(resolveFile(fontFile))
                        if (tf == null || tf == Typeface.DEFAULT) {
                            throw FileNotFoundException("Font not supported, default returned")
                        }
                        typefaceCache.put(path, tf)
                    } catch (e: Exception) {
                        Logger.warn(logTag, "Creating font '$fontFile${e.message}")
                        failedPaths.add(path)
                        return Typeface.DEFAULT
                    }
                }
                tf
            } ?: Typeface.DEFAULT
        } else {
            Typeface.DEFAULT
        }
    }

    /**
     * Keyed by the font's URI string rather than its cache key. The icon set name is the metadata
     * file name without its last extension, e.g. "icons.v2.json" becomes "icons.v2". Both the
     * metadata file and the font must resolve; either failure records the path and returns the
     * default set.
     */
    fun loadVectorSet(fontFile: KFile?): IconSet {
        return if (fontFile != null && fontFile.isFont) {
            val file = IconSet.getIconMetadata(fontFile.uriString)
            val name = file.name.replace("\\.[^.]*$".toRegex(), "")
            val path = fontFile.uriString
            if (failedPaths.contains(path)) {
                return IconSet.DEFAULT_SET
            }
            synchronized(vectorSetCache) {
                var iconSet: IconSet? = vectorSetCache[path]
                // A cached set whose typeface is missing or DEFAULT is rebuilt rather than reused.
                if (iconSet == null || iconSet.typeface == null || iconSet.typeface == Typeface.DEFAULT) {
                    try {
                        val ttfFile = resolveFile(fontFile)
                        iconSet = IconSet.load(name, resolveFile(file), ttfFile)
                        vectorSetCache.put(path, iconSet)
                    } catch (e: Exception) {
                        Logger.warn(logTag, "Creating vector set '${fontFile.uriString}' :${e.message}")
                        failedPaths.add(path)
                        return IconSet.DEFAULT_SET
                    }
                }
                iconSet
            } ?: IconSet.DEFAULT_SET
        } else {
            IconSet.DEFAULT_SET
        }
    }

    @Throws(IOException::class)
    private fun openFileStream(file: KFile?): InputStream {
        return FileInputStream(resolveFile(file))
    }

    @Throws(IOException::class)
    fun openPathStream(path: String? = null): InputStream {
        return openFileStream(buildFile(path))
    }

    /**
     * Setters return the builder so calls chain; authority and archive may stay null and are
     * turned into empty strings by the manager.
     */
    data class Builder @JvmOverloads constructor(
            var context: Context,
            var spaceId: OnScreenSpaceId,
            var authority: String? = null,
            var archivePath: String? = null
    ) {

        fun withArchivePath(path: String?) =
                apply {
                    // A null or invalid path leaves the current authority and archive unchanged;
                    // otherwise both are replaced by those parsed from the path.
                    path.takeIf { KFile.isValid(it) }
                        ?.let { KFile.Builder(it).build() }
                        ?.let { file ->
                            authority = file.authority
                            archivePath = file.archive
                        }
                }

        fun withFile(file: KFile?) =
                apply {
                    file?.let {
                        authority = it.authority
                        archivePath = it.archive
                    }
                }

        fun withAuthority(authority: String?) =
                apply {
                    this.authority = authority
                }

        fun withSpaceId(spaceId: OnScreenSpaceId) =
                apply {
                    this.spaceId = spaceId
                }

        fun build(): KFileManager = KFileManager(this)
    }

    companion object {
        /**
         * With LruCache's default size of one per entry, at most 100 typefaces and 10 icon sets
         * are kept, the least recently used being dropped first.
         */
        private val typefaceCache = LruCache<String, Typeface>(100)
        private val vectorSetCache = LruCache<String, IconSet>(10)
        // Paths that failed to load are skipped until the list is invalidated
        private val failedPaths: HashSet<String> = HashSet<String>()

        /** Drops the cached typefaces and icon sets and clears the failed list. */
        @JvmStatic
        fun clearCache() {
            typefaceCache.evictAll()
            vectorSetCache.evictAll()
            invalidateFailedPaths()
        }

        @JvmStatic
        fun invalidateFailedPaths() {
            Logger.debug(logTag, "Invalidating black list")
            failedPaths.clear()
        }
    }
}
