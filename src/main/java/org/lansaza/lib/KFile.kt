/*
 * Models a file addressed by a kfile uri made of an authority, an optional archive prefix and a
 * path. The nested Builder assembles these parts and splits an incoming path at the first segment
 * that looks like a ".k???" archive. Files under the provider authority are relative: they are not
 * listed, streamed or tested for existence, and resolveWithArchives turns them into concrete files
 * by searching candidate bases. Other operations pick a FileBackend with FileBackend.create on
 * each call. Equality follows the built uri string, while ordering follows only the lower-cased
 * base name.
 */
package org.lansaza.lib

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import org.lansaza.config.AppSettings
import org.lansaza.config.SpaceId
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.extensions.hasPermission
import org.lansaza.lib.io.FileBackend
import org.lansaza.lib.utils.MathUtils
import org.lansaza.lib.utils.StringUtils
import org.lansaza.storage.StoragePath
import java.io.File
import java.io.IOException
import java.util.Arrays
import java.util.regex.Pattern

/**
 * The three address parts are fixed at construction from a Builder, and each derived property
 * below is a lazy computed on first use; only the resolution memo can change later.
 */
class KFile private constructor(builder: Builder) : Comparable<KFile> {

    /**
     * None of the three parts is ever null, because init turns a null builder value into an empty
     * string.
     */
    val authority: String
    val archive: String
    val path: String

    /**
     * Memo of the last successful resolveWithArchives result and the base list it was found in;
     * both are written together and only when a match is found.
     */
    private var resolvedArchive: KFile? = null
    private var searchedArchives: Array<KFile>? = null

    /**
     * Falls back to the archive when there is no path, so a bare archive file is named by its
     * archive prefix, and both empty give "".
     */
    val name: String by lazy {
        when {
            path.isNotEmpty() -> path
            archive.isNotEmpty() -> archive
            else -> ""
        }
    }

    /**
     * Takes the last slash-separated segment and cuts at its final dot, so "fonts/a.b.ttf" gives
     * "a.b" and "fonts/readme" stays "readme".
     */
    val baseName: String by lazy {
        if (name.isNotBlank()) {
            name.split("/".toRegex()).last().let {
                if (it.contains(".")) it.substring(0, it.lastIndexOf(".")) else it
            }
        } else {
            ""
        }
    }

    /**
     * Joins the authority hash, formatted zero-padded to at least ten digits, with the uri path
     * passed through StringUtils.keepSafeChars, so files with equal uri strings get equal keys.
     */
    val cacheKey: String by lazy {
        String.format("%010d%s", MathUtils.unsignedToLong(authority.hashCode()), StringUtils.keepSafeChars(uri.path))
    }

    val uriString: String by lazy {
        "${SCHEME}://${authority}/${listOf(archive, path).filterNot { it.isBlank() }.joinToString("/") { normalizePath(it) }}"
    }

    val uri: Uri by lazy {
        Uri.parse(uriString)
    }

    /**
     * Needs both parts, so a file that is the archive itself, with an empty path, does not count.
     */
    val hasArchive: Boolean by lazy {
        archive.isNotEmpty() && path.isNotEmpty()
    }

    /**
     * Depends only on the archive string, which is empty for files outside an archive.
     */
    val variant: PresetVariant by lazy {
        PresetVariant.fromFileName(archive)
    }

    /**
     * Checks the extension case-insensitively, so "A.TTF" counts, and only the path is tested,
     * never the archive.
     */
    val isFont: Boolean by lazy {
        path.isNotEmpty() && (path.endsWith(".ttf", true) || path.endsWith(".otf", true))
    }

    val isProvider: Boolean by lazy {
        PROVIDER_AUTHORITY.equals(authority, true)
    }

    /** True for a provider file, whose name is relative and must be resolved against archives. */
    val isRelative: Boolean
        get() = isProvider

    /**
     * Builder values may be null, for example when a Builder(Uri) saw no authority.
     */
    init {
        this.authority = builder.authority ?: ""
        this.archive = builder.archive ?: ""
        this.path = builder.path ?: ""
    }

    fun getSize(context: Context): Long {
        return if (isProvider) 0
        else FileBackend.create(context, this).getLastModified(context)
    }

    /**
     * A provider file throws inside the try, so it gets the same empty array and warning as a
     * failed listing; a null filter accepts every name.
     */
    fun listFiles(context: Context, aFilter: NameFilter?): Array<KFile> {
        val filter = aFilter ?: NameFilter.ALL
        val result = ArrayList<KFile>()
        try {
            if (isProvider)
                throw IOException("Relative KFiles do not support list")
            FileBackend.create(context, this)
                    .listFiles2(context, filter)
                    .let { result.addAll(it) }
        } catch (e: IOException) {
            AppLog.warn(LOG_TAG, "Unable to list files: $this")
        }

        return result.toTypedArray()
    }

    /**
     * Non-provider files return themselves unchanged. Otherwise the name is appended to each
     * candidate base and the first one that exists wins, giving null when none does.
     */
    fun resolveWithArchives(context: Context, spaceId: SpaceId?, vararg searchArchives: KFile): KFile? {
        if (!isProvider) {
            return this
        }
        // The memo is reused only while the stored base list equals the archives given now.
        resolvedArchive?.let {
            if (Arrays.equals(searchedArchives, searchArchives)) {
                return it
            }

        }
        // Search order: the given archives, then sdcard index 0 when external storage may be read,
        // then the space, then the authority from AppSettings.
        val allArchives = searchArchives.toMutableList()
        if (context.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Builder().setAuthority(buildSdcardAuthority(0)).build().let {
                allArchives.add(it)
            }
        }
        spaceId?.let {
            allArchives.add(Builder().setSpace(it).build())
        }
        AppSettings.getInstance(context).getAuthority().let {
            allArchives.add(Builder().setAuthority(it).build())
        }
        for (base in allArchives) {
            try {
                // Appending the name can re-split the archive, so a relative name like
                // "blue.kxyz/a.ttf" lands inside that archive of each base.
                Builder(base).appendPath(name).build().let { f ->
                    if (f.exists(context)) {
                        resolvedArchive = f
                        searchedArchives = allArchives.toTypedArray()
                        return f
                    }
                }

            } catch (ignore: IOException) {
            }

        }
        return null
    }

    /**
     * Keeps the archive and path but switches to the provider authority, so the result is relative
     * and needs resolveWithArchives before it can be read.
     */
    fun toProviderFile(): KFile {
        val builder = Builder(this)
        builder.setAuthority(PROVIDER_AUTHORITY)
        return builder.build()
    }

    @Throws(IOException::class)
    fun openStream(context: Context): StreamData {
        // The provider check comes first, so no backend is created for a relative file.
        if (isProvider) throw IOException("Relative KFiles do not support stream")
        return FileBackend.create(context, this).openFile(context)
    }

    /**
     * Compares base names only, so files in different folders or with different extensions can
     * compare as 0 while not being equal.
     */
    override fun compareTo(other: KFile): Int {
        return this.baseName.lowercase().compareTo(other.baseName.lowercase())
    }

    /**
     * Only a file whose backend is editable maps to a java.io.File; anything else, or a file not
     * on disk, returns false, and any exception is logged and also yields false.
     */
    fun delete(context: Context): Boolean {
        val toDelete = toFile(context)
        var result = false
        try {
            if (toDelete != null && toDelete.exists()) {
                result = toDelete.delete()
            }
        } catch (e: Exception) {
            AppLog.errorWithCause(LOG_TAG, "Unable to delete file", e)
        }

        return result
    }

    /** Drops the cached copy of this file, so that the next read fetches it again. */
    fun invalidateCache(context: Context) = org.lansaza.lib.caching.KFileCache.getInstance(context).remove(this)

    @Throws(IOException::class)
    fun exists(context: Context): Boolean {
        // Relative files report false without touching a backend; otherwise the answer comes from
        // the backend's refreshCache.
        return if (isProvider) false else FileBackend.create(context, this).refreshCache(context)
    }

    override fun equals(other: Any?): Boolean {
        return other is KFile && uriString == other.uriString
    }

    override fun hashCode(): Int {
        // Consistent with equals, since equal uri strings produce the same cacheKey.
        return cacheKey.hashCode()
    }

    fun toFile(context: Context): File? {
        return if (isLocal(context)) FileBackend.create(context, this).getLocalFile(context)
        else null
    }

    fun isLocal(context: Context): Boolean {
        return FileBackend.create(context, this).isEditable
    }

    /** Returns [uriString]. */
    fun toUriString(): String = uriString

    override fun toString(): String {
        return "[$authority,archive:$archive,path:$name]"
    }

    /**
     * Filters by a single name, which may be null.
     */
    interface NameFilter {
        fun accept(name: String?): Boolean

        companion object {
            @JvmField
            val ALL: NameFilter = object : NameFilter {
                override fun accept(name: String?): Boolean {
                    return true
                }
            }

            @JvmField
            val NON_ARCHIVE: NameFilter = object : NameFilter {
                override fun accept(name: String?): Boolean {
                    // Rejects null and any name matching the archive pattern, so "blue.kxyz" and
                    // "blue.kxyz.zip" are left out.
                    return name != null && !archivePattern.matcher(name).matches()
                }
            }
        }
    }

    /**
     * Returns this relative file placed in the preset's [archive] (or, without one, in the
     * archive of [root]), keeping its path; null when neither gives an archive.
     */
    fun resolveAbsolute(context: Context, root: KFile?, archive: String?): KFile? {
        // A non-empty archive argument takes priority over the root's archive, and an empty string
        // counts as missing.
        val target = archive?.takeIf { it.isNotEmpty() } ?: root?.archive?.takeIf { it.isNotEmpty() } ?: return null
        return Builder(this).setArchive(target).build()
    }

    /**
     * Setters ignore null or empty input and keep the current value, so chained calls with missing
     * parts leave the defaults in place.
     */
    class Builder {
        /**
         * Defaults to the provider authority, so a Builder with no authority set builds a relative
         * file.
         */
        var authority: String? = PROVIDER_AUTHORITY
            private set
        var archive: String? = null
            private set
        var path: String? = null
            private set

        constructor() {
        }

        constructor(file: KFile) : this() {
            authority = file.authority
            archive = file.archive
            path = file.path
        }

        constructor(uri: String) : this(Uri.parse(uri))

        constructor(uri: Uri) : this() {
            // A uri without an authority gives an empty authority rather than the provider
            // default.
            authority = uri.authority ?: ""
            // Normalizing also drops the leading slash that Uri.path carries, so the first split
            // segment is not empty.
            path = normalizePath(uri.path?.let {
                // Strip the local asset prefix from the path
                if (it.contains("android_asset"))
                    it.replace("file:.*android_asset".toRegex(), "")
                else it
            })
            // The archive is reset before splitting, so it comes only from this uri's path.
            archive = ""
            splitArchive()
        }

        /**
         * Finds the first segment matching the archive pattern, makes every segment up to it the
         * archive and leaves the rest as the path. For "packs/blue.kxyz/fonts/a.ttf" that gives
         * archive "packs/blue.kxyz" and path "fonts/a.ttf".
         */
        private fun splitArchive() {
            if (path.isNullOrBlank()) {
                return
            }
            var index = 0
            val parts = path?.split('/') ?: emptyList()
            for (i in parts.indices) {
                if (archivePattern.matcher(parts[i]).matches()) {
                    index = i + 1
                    archive = parts.take(index).joinToString("/")
                    break
                }
            }
            // With no match index stays 0, so the path is rebuilt unchanged and the archive is not
            // touched.
            path = if (index < parts.size)
                parts.drop(index).joinToString("/")
            else ""
        }

        /**
         * Joins the segment to the current path with one slash and normalizes the result, so "a/"
         * plus "/b" gives "a/b".
         */
        fun appendPath(segment: String?): Builder {
            if (segment.isNullOrEmpty()) {
                return this
            }
            path = if (!path.isNullOrBlank())
                normalizePath(listOf(path, segment).joinToString("/"))
            else normalizePath(segment)

            // The whole segment is tested, so a multi-segment value containing an archive name
            // also triggers the split, and a match replaces any earlier archive.
            if (archivePattern.matcher(segment).matches()) {
                splitArchive()
            }
            return this
        }

        fun build(): KFile {
            return KFile(this)
        }

        /**
         * Copies authority and archive but leaves this builder's path as it is.
         */
        fun copyFrom(file: KFile): Builder {
            authority = file.authority
            archive = file.archive
            return this
        }

        fun setArchive(archivePath: String?): Builder {
            if (archivePath.isNullOrEmpty()) {
                return this
            }
            archive = normalizePath(archivePath)
            return this
        }

        fun setAuthority(value: String?): Builder {
            if (value.isNullOrEmpty()) {
                return this
            }
            authority = value
            return this
        }

        /**
         * Gives "org.lansaza.space.<folderName>". spaceIdFromAuthority reverses this.
         */
        fun setSpace(spaceId: SpaceId): Builder {
            authority = String.format("%s.%s", SPACE_AUTHORITY, spaceId.folderName)
            return this
        }
    }

    companion object {
        private val LOG_TAG = AppLog.tagFor(KFile::class.java)
        private const val SCHEME = "kfile"
        private const val SPACE_AUTHORITY = "org.lansaza.space"
        private const val SDCARD_AUTHORITY = "org.lansaza.sdcard"
        private const val PROVIDER_AUTHORITY = "org.lansaza.provider"


        /**
         * Matches a segment ending in a dot, "k" and three more characters, optionally followed by
         * ".zip" and by a slash with anything after it.
         */
        private val archivePattern: Pattern = Pattern.compile(".*\\.(k...)(\\.zip)?(/.*)?")

        @JvmStatic
        @SuppressLint("DefaultLocale")
        fun buildSdcardAuthority(index: Int): String {
            // The index is zero-padded to three digits, for example 0 gives
            // "org.lansaza.sdcard.000".
            return String.format("%s.%03d", SDCARD_AUTHORITY, index)
        }

        @JvmStatic
        fun isSdcardAuthority(authority: String?): Boolean {
            // A prefix test, so any index built by buildSdcardAuthority is accepted.
            return authority != null && authority.startsWith(SDCARD_AUTHORITY)
        }

        @JvmStatic
        fun isKfileUri(uri: Uri?): Boolean {
            return uri != null && isKfileString(uri.toString())
        }

        @JvmStatic
        fun isKfileString(uri: String?): Boolean {
            // Needs the kfile scheme prefix and more than 10 characters in total.
            return !uri.isNullOrBlank() && uri.startsWith("$SCHEME://") && uri.length > 10
        }

        /** Same as [isKfileString]. */
        @JvmStatic
        fun isKFileString(uri: String?): Boolean = isKfileString(uri)

        /** True when the string is a kfile uri, as [isKfileString] says. */
        @JvmStatic
        fun isKFileUri(uri: String?): Boolean = isKfileString(uri)

        /** True when the string is a kfile uri a Builder can parse, as [isKfileString] says. */
        @JvmStatic
        fun isValid(uri: String?): Boolean = isKfileString(uri)

        /** True when the path is a kfile uri, as [isKfileString] says. */
        @JvmStatic
        fun isValidPath(path: String?): Boolean = isKfileString(path)

        /** True when the name is a kfile uri of a preset archive (a ".k???" file). */
        @JvmStatic
        fun isValidPresetName(name: String?): Boolean =
            isKfileString(name) && Builder(name!!).build().archive.isNotEmpty()

        /** The log tag of KFile. */
        @JvmStatic
        val tag: String
            get() = LOG_TAG

        @JvmStatic
        fun spaceIdFromAuthority(authority: String?): SpaceId? {
            if (authority != null && authority.startsWith(SPACE_AUTHORITY)) {
                // Takes the text after the space prefix and its dot; if that dot is missing,
                // substringAfter returns the whole authority.
                var spaceId: String = authority.substringAfter("$SPACE_AUTHORITY.")
                return SpaceId.fromFolderName(spaceId)
            }
            return null
        }

        @JvmStatic
        fun areSameFile(file1: KFile?, file2: KFile?): Boolean {
            // Two nulls count as the same file; otherwise KFile equality, which compares uri
            // strings.
            return when {
                file1 == null && file2 == null -> true
                file1 == null || file2 == null -> false
                else -> file1 == file2
            }
        }

        /**
         * Parses an `ext:`, `assets:`, `space:` or `archive:` uri into a [KFile],
         * returns null for any other scheme
         *
         * @param archiveAuthority An optional [archive] authority.
         * @param archivePath An optional [archive] path.
         */
        @JvmStatic
        fun parseKFile(context: Context, uri: String?, spaceId: SpaceId, archiveAuthority: String?, archivePath: String?): KFile? {
            // A null uri is parsed as an empty string instead of failing.
            val vfsUri = StoragePath.parseUri(uri ?: "")
            // The "ext" and "assets" schemes take the uri path, while "space" and "archive" take
            // the "path" query parameter. With a null archiveAuthority, "archive" keeps the
            // provider authority.
            when (vfsUri.scheme) {
                "ext" -> return Builder().setAuthority(buildSdcardAuthority(0)).appendPath(vfsUri.path).build()
                "assets" -> return Builder().setAuthority(AppSettings.getInstance(context).getAuthority()).appendPath(vfsUri.path).build()
                "space" -> return Builder().setSpace(spaceId).appendPath(vfsUri.getQueryParameter("path")).build()
                "archive" -> return Builder().setAuthority(archiveAuthority).setArchive(archivePath).appendPath(vfsUri.getQueryParameter("path")).build()
            }
            return null
        }

        /** Same as [parseKFile]. */
        @JvmStatic
        fun fromUri(context: Context, uri: String?, spaceId: SpaceId, archiveAuthority: String?, archivePath: String?): KFile? =
            parseKFile(context, uri, spaceId, archiveAuthority, archivePath)

        /** Same as [parseKFile]. */
        @JvmStatic
        fun parseScheme(context: Context, uri: String?, spaceId: SpaceId, archiveAuthority: String?, archivePath: String?): KFile? =
            parseKFile(context, uri, spaceId, archiveAuthority, archivePath)

        /**
         * Returns a normalized string for the given path: leading and repeated
         * slashes are skipped and a slash at the very end is dropped
         */
        private fun normalizePath(value: String?): String {
            if (value.isNullOrEmpty()) {
                return ""
            }
            val sb = StringBuilder()
            var lastChar: Char = '\u0000'
            for (i in value.indices) {
                val c = value[i]
                // A slash is kept only after some output exists and when the previous kept
                // character is not a slash. So "//a//b/" gives "a/b", while "a//" gives "a/",
                // because the second slash is dropped as repeated and the first was not the last
                // character.
                if ((sb.isNotEmpty() || c != '/') && (lastChar != '/' || c != '/')) {
                    if (c != '/' || i < value.length - 1) {
                        sb.append(c)
                    }
                    lastChar = c
                }
            }
            return sb.toString()
        }
    }


}
