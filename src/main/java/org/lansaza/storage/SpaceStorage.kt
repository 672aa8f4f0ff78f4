package org.lansaza.storage

import android.content.Context
import java.io.File
import java.io.FileFilter
import org.lansaza.config.SpaceId
import org.lansaza.lib.AppLog
import org.lansaza.lib.extensions.logTag

@Suppress("unused")
class SpaceStorage private constructor(private val spaceId: SpaceId) {

    companion object {
        @JvmStatic
        fun forSpace(onScreenSpaceId: SpaceId): SpaceStorage {
            return SpaceStorage(onScreenSpaceId)
        }

        /** This companion, for callers that reach [forSpace] and [create] through `factory`. */
        @JvmStatic
        val factory: Companion
            get() = this

        /** Same as [forSpace]. */
        @JvmStatic
        fun create(spaceId: SpaceId): SpaceStorage = forSpace(spaceId)

        /**
         * Folders whose names SpaceId.fromFolderName rejects are skipped; a missing or unreadable
         * root yields an empty list.
         */
        fun listSpaces(context: Context): List<SpaceId> =
            context.noBackupFilesDir.listFiles()
                ?.filter { it.isDirectory }
                ?.mapNotNull { SpaceId.fromFolderName(it.name) }
                ?: emptyList()
    }

    /**
     * Creates the space folder on first access unless mkDirs is false, so most callers never see a
     * missing root.
     */
    private fun getBaseDir(context: Context, mkDirs: Boolean = true): File {
        return File(context.noBackupFilesDir, spaceId.folderName).also {
            if (!it.exists() && mkDirs) {
                it.mkdirs()
            }
        }
    }

    /**
     * Within each non-hidden subfolder, deletes entries whose name before the first dot is not in
     * the set, so "logo.png" and "logo.webp" are both kept by "logo". Files directly in the root
     * are never touched.
     */
    fun purgeUnused(context: Context, fileNamesWithNoExt: Set<String>) {
        getBaseDir(context).listFiles()?.filter { it.isDirectory }?.filter { !it.name.startsWith(".") }?.forEach { dir ->
            dir.listFiles()?.filter { !fileNamesWithNoExt.contains(it.name.substringBefore('.')) }
                ?.forEach { file ->
                    AppLog.info(logTag, "Purging '$file' as it appears not in use")
                    // Directories need recursive deletion because File.delete fails on a non-empty
                    // directory.
                    if (file.isDirectory) {
                        file.deleteRecursively()
                    } else {
                        file.delete()
                    }
                }
        }
    }

    /** Deletes the files whose names (before the first dot) are not kept, as [purgeUnused] does. */
    fun clear(context: Context, keep: Set<String>) = purgeUnused(context, keep)

    fun createBaseDir(context: Context) {
        getBaseDir(context)
    }

    /**
     * Removes the whole space folder, root included; the next getBaseDir call with mkDirs
     * recreates it empty.
     */
    fun clear(context: Context) {
        getBaseDir(context).deleteRecursively()
    }

    /**
     * Return the directory that will contain the fonts
     */
    fun getFontsDir(context: Context): File =
        File(getBaseDir(context), "fonts").also { if (!it.exists()) it.mkdirs() }

    /**
     * Return the directory that will contain the bitmaps
     */
    fun getBitmapsDir(context: Context): File =
        File(getBaseDir(context), "bitmaps").also { if (!it.exists()) it.mkdirs() }

    /**
     * Return the directory that will contain the flows
     */
    fun getFlowsDir(context: Context): File =
        File(getBaseDir(context), "flows").also { if (!it.exists()) it.mkdirs() }

    /**
     * Return a file inside this space's storage, or the storage root when path is empty
     */
    fun getFile(context: Context, path: String?, mkDirs: Boolean = false): File {
        // A null or empty path returns the root itself rather than File(root, "").
        return if (path.isNullOrEmpty()) getBaseDir(context, mkDirs)
        else File(getBaseDir(context, mkDirs), path).also {
            // Only the parent chain is created, so the returned file itself may still not exist.
            if (mkDirs && it.parentFile?.exists() == false) {
                it.parentFile?.mkdirs()
            }
        }
    }

    /**
     * Return list of files of internal storage, as paths relative to the storage root
     */
    fun listFiles3(
        context: Context,
        paths: Set<String> = setOf("fonts", "bitmaps", "flows", "icons"),
        filter: FileFilter? = null
    ): List<String> {
        // Lookups use mkDirs false so listing never creates folders; results are relative paths
        // such as "fonts/a.ttf".
        return paths.map { getFile(context, it, false) }
            .filter { it.exists() }
            .flatMap { it.walk().toList() }
            .filter { it.isFile }
            .filter { filter?.accept(it) ?: true }
            .map { it.relativeTo(getBaseDir(context)).path }
    }
}
