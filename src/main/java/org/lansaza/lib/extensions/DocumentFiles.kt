/*
 * Copies, moves, finds and deletes trees of DocumentFile entries. forEachRecursively is the shared
 * walker: it goes depth-first and passes each child with its list of names from the start folder.
 * copyRecursively and deleteRecursively are built on it. While copying, each parent folder chain
 * is rebuilt with getOrCreateChild, and files are created through findOrCreatePath.
 */
package org.lansaza.lib.extensions

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import org.lansaza.lib.Logger

/**
 * beforeCopy sees each item before it is handled, and copy returns the bytes copied or -1 on
 * failure. The default copy returns -1 when either stream cannot be opened. With deleteSrc, a
 * source file is deleted right after a positive-size copy, and the rest of the source is removed
 * only if no copy failed.
 */
fun DocumentFile.copyRecursively(
    context: Context,
    dst: DocumentFile,
    deleteSrc: Boolean = false,
    beforeCopy: ((srcFile: DocumentFile, dstFile: List<String>) -> Unit)? = null,
    copy: (context: Context, srcUri: Uri, dstUri: Uri) -> Long = { c, srcUri, dstUri ->
        Logger.d(logTag(), "Copy file $srcUri to $dstUri")
        c.contentResolver.openOutputStream(dstUri)?.use { output ->
            c.contentResolver.openInputStream(srcUri)?.use { input ->
                input.copyTo(output)
            } ?: -1L
        } ?: -1L
    }
) {
    Logger.d(logTag(), "Copy $uri to ${dst.uri}")
    // Copying a tree onto itself is skipped, so deleteSrc cannot remove the only copy.
    if (uri != dst.uri) {
        var copyFailed = false
        forEachRecursively { srcFile, path ->
            beforeCopy?.invoke(srcFile, path)
            var dstFile: DocumentFile? = dst
            // Every segment but the last names a parent folder, so for [a, b, c.txt] the folders a
            // and then a/b are found or created under dst.
            path.toMutableList().apply { removeLast() }.forEach {
                Logger.d(logTag(), "Create folder $it in ${dstFile?.uri}")
                dstFile = dstFile?.getOrCreateChild(it)
            }
            if (srcFile.isDirectory) {
                dstFile?.getOrCreateChild(path.last())
            } else if (srcFile.isFile && dstFile != null) {
                val type = srcFile.type ?: "application / octet - stream"
                dstFile?.findOrCreatePath(type, path.last())?.let { file ->
                    val size = copy(context, srcFile.uri, file.uri)
                    if (size < 0) {
                        copyFailed = true
                    }
                    if (size > 0 && deleteSrc) {
                        srcFile.delete()
                    }
                } ?: run { copyFailed = true }
            }
        }
        // Any source left after the loop, such as empty files and folders, is removed here
        // unless a copy failed.
        if (deleteSrc && !copyFailed) {
            deleteRecursively()
        }
    } else {
        Logger.d(logTag(), "Src and destination are the same")
    }
}

fun DocumentFile.findOrCreatePath(
    type: String,
    path: String
): DocumentFile? {
    // An existing file at the path is reused. Otherwise each missing segment is created, as a
    // folder for every part but the last and as a file of the given type for the last. Null is
    // returned if any step fails.
    return findFileByPath(path)
        ?: path.split("/").filter { it.isNotEmpty() }
            .let { parts ->
                var dstFile: DocumentFile? = this
                // Every part but the last one becomes a folder
                parts.forEachIndexed { i, part ->
                    dstFile = dstFile?.findFile(part)
                        ?: if (i < parts.size - 1) {
                            dstFile?.createDirectory(part)
                        } else {
                            dstFile?.createFile(type, part)
                        }
                }
                dstFile
            }
}

fun DocumentFile.deleteRecursively() {
    // Folders are collected and deleted after the walk, so the walk never lists a folder that is
    // already gone; files are deleted at once.
    val emptyFolders = mutableListOf<DocumentFile>()
    forEachRecursively { srcFile, _ ->
        if (srcFile.isFile) {
            srcFile.delete()
        } else if (srcFile.isDirectory) {
            emptyFolders.add(srcFile)
        }
    }
    emptyFolders.forEach {
        it.delete()
    }
}

/**
 * Follows slash-separated names one findFile at a time, dropping empty segments. A null path or a
 * missing segment gives null, while "" or "/" returns this.
 */
fun DocumentFile.findFileByPath(path: String?): DocumentFile? {
    return path
        ?.split("/")
        ?.takeIf { it.isNotEmpty() }
        ?.filter { it.isNotEmpty() }
        ?.let { parts ->
            parts.fold(this as DocumentFile?) { acc, part -> acc?.findFile(part) }
        }
}


fun DocumentFile.forEachRecursively(
    parentSegments: List<String> = emptyList(),
    callback: (srcFile: DocumentFile, dstSegments: List<String>) -> Unit
) {
    if (isDirectory) {
        listFiles().forEach { subFile ->
            val subPath = parentSegments.toMutableList().apply { subFile.name?.let { add(it) } }
            callback(subFile, subPath)
            if (subFile.isDirectory) {
                subFile.forEachRecursively(subPath, callback)
            }
        }
    }
}

fun DocumentFile.getOrCreateChild(name: String): DocumentFile? {
    return findFile(name) ?: createDirectory(name)
}

fun DocumentFile.openInputStream2(context: Context) = context.contentResolver.openInputStream(uri)
fun DocumentFile.openOutputStream2(context: Context, mode: String = "wt") =
    context.contentResolver.openOutputStream(uri, mode)
