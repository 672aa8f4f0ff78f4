/*
 * Manages one space's folder under noBackupFilesDir, named by its folderName, with bitmaps and
 * fonts subfolders created when first asked for. Instances come only from create. purgeUnused
 * deletes any file in the tree that is not among the installed files, and clear removes the whole
 * folder. getFile resolves a path without creating the folder.
 */
package org.lansaza.storage

import android.content.Context
import java.io.File
import org.lansaza.config.OnScreenSpaceId
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.logTag

/**
 * Provides tools to interact with the internal storage of a specified on screen space.
 */
class OnScreenSpaceStorage private constructor(private val spaceId: OnScreenSpaceId) {

    private fun getSpaceDir(context: Context, createIfNotExists: Boolean = true): File {
        return File(context.noBackupFilesDir, spaceId.folderName).also {
            if (!it.exists() && createIfNotExists) it.mkdirs()
        }
    }

    fun purgeUnused(context: Context, installedFiles: Array<File>) {
        val existingPaths = installedFiles.map { it.absolutePath }.toSet()

        // Only files are compared; directories are left in place even when emptied.
        getSpaceDir(context).walk().filter { it.isFile }.forEach { file ->
            if (!existingPaths.contains(file.absolutePath)) {
                Logger.debug(logTag(), "Purging '$file' as it appears not in use")
                file.delete()
            }
        }
    }

    fun getBitmapsDir(context: Context): File {
        return File(getSpaceDir(context), "bitmaps").also {
            if (!it.exists()) it.mkdirs()
        }
    }

    fun getFontsDir(context: Context): File {
        return File(getSpaceDir(context), "fonts").also {
            if (!it.exists()) it.mkdirs()
        }
    }

    fun clear(context: Context) {
        getSpaceDir(context).deleteRecursively()
    }

    fun getFile(context: Context, path: String): File {
        // Passing false keeps a lookup from creating the folder again, for example right after
        // clear.
        return File(getSpaceDir(context, createIfNotExists = false), path)
    }

    companion object {
        @JvmStatic
        fun create(onScreenSpaceId: OnScreenSpaceId): OnScreenSpaceStorage {
            return OnScreenSpaceStorage(onScreenSpaceId)
        }
    }
}
