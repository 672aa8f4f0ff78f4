/*
 * Gives one space's renderer access to the files, fonts and icon sets of its preset archive by
 * forwarding every call to a KFileManager built for that space. Nothing is cached here: each
 * property reads the manager anew, so the several names that return the archive always agree.
 * Instances come only from RendererBuilder, which turns the space id and an archive, given as a
 * uri or a KFile, into that manager.
 */
package org.lansaza.lib

import android.content.Context
import android.graphics.Typeface
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import org.lansaza.config.OnScreenSpaceId
import org.lansaza.config.SpaceId
import org.lansaza.lib.icons.IconSet
import org.lansaza.storage.SpaceStorage

/**
 * The files of one rendered preset: opens the files, fonts and icon sets of its archive for a
 * space. The work is done by a [KFileManager] built for the same space and archive.
 */
class FontManager private constructor(
    val spaceId: SpaceId,
    private val fileManager: KFileManager,
) {

    /** The preset archive, or null when the preset has none. */
    val archiveFile: KFile?
        get() = fileManager.archiveFile

    /**
     * Read from the manager on each access, like every property here; fontDirectory returns the
     * same value.
     */
    val authority: String
        get() = fileManager.authority

    val archivePath: String
        get() = fileManager.archivePath

    /** Same as [archiveFile]. */
    val file: KFile?
        get() = fileManager.archiveFile

    /** The authority of the archive, where the preset's fonts are looked up. */
    val fontDirectory: String
        get() = fileManager.authority

    /** The path of the archive, where the preset's fonts are looked up. */
    val fontName: String
        get() = fileManager.archivePath

    /** Returns the preset archive, or null when there is none. */
    fun getCurrentFile(): KFile? = fileManager.archiveFile

    /** Returns a local copy of the file, or null when not found. */
    fun getFile(file: KFile): File? = fileManager.resolveFileOrNull(file)

    /** The archive relative files are searched in first, or null when there is none. */
    val searchArchive: KFile?
        get() = fileManager.archiveFile

    /**
     * Same value as spaceId, for callers that use a getter.
     */
    fun getSpace(): SpaceId = spaceId

    /** True when a preset archive is set. */
    fun isNotEmpty(): Boolean = fileManager.archiveFile != null

    /** Returns the uri of the preset archive, or an empty string when there is none. */
    fun getArchiveName(): String = fileManager.archiveUri ?: ""

    /** Returns the preset archive, or null when there is none. */
    fun getSource(): KFile? = fileManager.archiveFile

    /** Returns the preset archive, or null when there is none. */
    fun getPresetFile(): KFile? = fileManager.archiveFile

    /** Returns the typeface of a font file, or [Typeface.DEFAULT] when it cannot be loaded. */
    fun getTypeface(file: KFile?): Typeface = fileManager.loadTypeface(file)

    /** Returns the icon set of an icon font, or [IconSet.DEFAULT_SET] when it cannot be loaded. */
    fun loadIconSet(file: KFile?): IconSet = fileManager.loadVectorSet(file)

    /** Returns a local copy of the file (the file itself when local), or null when not found. */
    fun getLocalFile(file: KFile): File? = fileManager.resolveFileOrNull(file)

    /** Returns a local copy of an archive, or null when not found. */
    fun getLocalArchive(file: KFile): File? = fileManager.resolveFileOrNull(file)

    /** Returns a local copy of the file, or null when not found. */
    fun resolveFileOrNull(file: KFile): File? = fileManager.resolveFileOrNull(file)

    /** Opens a file of the archive by its path inside it; throws when it is not found. */
    @Throws(IOException::class)
    fun openFile(path: String?): InputStream = fileManager.openPathStream(path)

    /** Opens a file; throws when it is not found. */
    @Throws(IOException::class)
    fun openStream(file: KFile): InputStream =
        FileInputStream(fileManager.resolveFileOrNull(file) ?: throw FileNotFoundException("File not found: $file"))

    /** Returns the text of a file of the archive, empty when it cannot be read. */
    fun readText(path: String): String = fileManager.readFileText(path)

    /** The folder where this space keeps its own copies of bitmaps and fonts. */
    fun getFileCache(): SpaceStorage = SpaceStorage.forSpace(spaceId)

    /**
     * Builds a FontManager for a space, with an optional preset archive given as a uri or a KFile.
     */
    class RendererBuilder(private val context: Context, private val spaceId: SpaceId) {

        // Converts an on-screen id into a SpaceId from its preset variant and id. build converts
        // it back for KFileManager.Builder, so both constructors lead to the same manager.
        constructor(context: Context, spaceId: OnScreenSpaceId) :
            this(context, SpaceId(spaceId.presetVariant, spaceId.id))

        // Null until withArchive is given a valid uri or a KFile; build hands null to withFile
        // unchanged.
        private var archive: KFile? = null

        /** Sets the archive from its uri; an invalid uri leaves none. */
        fun withArchive(uri: String?) = apply {
            // Each call replaces the archive. A null uri, or one that KFile.isKfileString rejects,
            // sets the archive back to null rather than keeping an earlier one.
            archive = uri?.takeIf { KFile.isKfileString(it) }?.let { KFile.Builder(it).build() }
        }

        // Takes the KFile as given, null included, with no check.
        fun withArchive(file: KFile?) = apply { archive = file }

        // Every call builds a new KFileManager, so two builds give two separate managers for the
        // same space.
        fun build(): FontManager =
            FontManager(
                spaceId,
                KFileManager.Builder(context, OnScreenSpaceId(spaceId.presetVariant, spaceId.id))
                    .withFile(archive)
                    .build()
            )
    }

    companion object {
        /** Forgets the loaded typefaces and icon sets and the files that failed to load. */
        @JvmStatic
        fun clearCache() {
            // KFileManager.clearCache takes no space, so the clear is not limited to one space's
            // manager.
            KFileManager.clearCache()
        }
    }
}
