/*
 * Extension functions on DocumentFile for copying or moving trees, resolving and creating slash
 * paths, deleting, listing and opening streams. copyDocument, deleteRecursively and walkFiles all
 * build on walkDescendants. findByPath reads getChildMap, which stores each directory's listing in
 * DocumentCache by URI string; nothing here refreshes an entry when children change, and only
 * evictFromCache drops one.
 */
@file:JvmName("DocumentFilesKt")

package org.lansaza.lib.extensions

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import org.lansaza.lib.AppLog
import java.io.FileNotFoundException
import java.io.InputStream

/**
 * Recreates this directory's descendants under dst, calling callback for each one before handling
 * it. The default copy returns the byte count, or -1 when either stream cannot be opened.
 */
fun DocumentFile.copyDocument(
    context: Context,
    dst: DocumentFile,
    move: Boolean = false,
    callback: ((DocumentFile, fileSegments: List<String>) -> Unit)? = null,
    copy: (Context, srcUri: Uri, dstUri: Uri) -> Long = { context, srcUri, dstUri ->
        AppLog.info(org.lansaza.lib.extensions.logTag(this), "Copy file $srcUri to $dstUri")
        context.contentResolver.openOutputStream(dstUri)
                ?.use { dstStream ->
                    context.contentResolver.openInputStream(srcUri)
                            ?.use { inputStream ->
                                inputStream.copyTo(dstStream)
                            } ?: -1L
                } ?: -1L
    }
) {
    AppLog.info(org.lansaza.lib.extensions.logTag(this), "Copy $uri to ${dst.uri}")
    if (uri == dst.uri) {
        AppLog.info(org.lansaza.lib.extensions.logTag(this), "Src and destination are the same")
        return
    }
    // Cleared when a file cannot be placed or its copy returns a negative count.
    var allCopied = true
    walkDescendants { docFile, fileSegments ->
        callback?.invoke(docFile, fileSegments)
        var lastDir: DocumentFile? = dst
        // All segments but the last are parent folders, so for a/b/c.txt this finds or creates
        // dst/a, then dst/a/b.
        for (segment in fileSegments.toMutableList().apply {
            removeLast()
        }) {
            AppLog.info(org.lansaza.lib.extensions.logTag(this), "Create folder $segment in ${lastDir?.uri}")
            lastDir = lastDir?.findOrCreateChild(segment)
        }
        if (docFile.isDirectory) {
            // Creating folders here keeps empty source folders in dst.
            lastDir?.findOrCreateChild(fileSegments.last())
        } else if (docFile.isFile && lastDir != null) {
            val dstFile = lastDir.findOrCreateFile(docFile.type ?: "application / octet - stream", fileSegments.last())
            if (dstFile != null) {
                val wroteSize = copy(context, docFile.uri, dstFile.uri)
                // A zero-byte copy neither deletes the source nor counts as a failure.
                if (wroteSize > 0 && move) {
                    docFile.delete()
                } else if (wroteSize < 0) {
                    allCopied = false
                }
            } else {
                allCopied = false
            }
        } else if (docFile.isFile) {
            allCopied = false
        }
    }
    // With move, all remaining descendants of the source are then deleted, but only when every
    // file was copied. The source document itself is not.
    if (move && allCopied) {
        deleteRecursively()
    }
}

/**
 * Uses findFile, not the cached child map, and gives null when creation fails.
 */
fun DocumentFile.findOrCreateChild(name: String) = this.findFile(name) ?: createDirectory(name)

/** Same as [findOrCreateChild]. */
fun DocumentFile.getOrCreateChild(name: String): DocumentFile? = findOrCreateChild(name)

/** Same as [findOrCreateFile]. */
fun DocumentFile.findOrCreatePath(type: String, path: String): DocumentFile? = findOrCreateFile(type, path)

/**
 * Tries the cached case-insensitive lookup first; otherwise creates missing folders along the
 * non-empty segments and the last one as a file of the given type, so "a/b/c.txt" yields folders a
 * and b. An empty path returns this document.
 */
fun DocumentFile.findOrCreateFile(type: String, path: String): DocumentFile? {
    findByPath(path)?.also { return it }
    val elements = path.split("/").filter { it.isNotEmpty() }
    return elements.foldIndexed(this as DocumentFile?) { index, document, name ->
        if (index < elements.size - 1) {
            document?.findFile(name) ?: document?.createDirectory(name)
        } else {
            document?.findFile(name) ?: document?.createFile(type, name)
        }
    }
}

/**
 * Drops only this document's listing; cached listings of its subfolders stay.
 */
fun DocumentFile.evictFromCache() {
    DocumentCache.cache.remove(uri.toString())
}

/**
 * Files go during the walk, then folders in walk order, parents before their subfolders; this
 * document itself is kept.
 */
fun DocumentFile.deleteRecursively() {
    val dirs = arrayListOf<DocumentFile>()
    walkDescendants { docFile, _ ->
        if (docFile.isFile) {
            docFile.delete()
        } else if (docFile.isDirectory) {
            dirs.add(docFile)
        }
    }
    for (dir in dirs) {
        dir.delete()
    }
}

/**
 * Among children whose names differ only by case, the first in listing order wins. It shares
 * getChildMap's lock on the file class.
 */
@Synchronized
private fun DocumentFile.findChildIgnoreCase(displayName: String): DocumentFile? {
    return getChildMap().keys
            .find { it.lowercase() == displayName.lowercase() }
            ?.let { getChildMap()[it] }
}

/**
 * Resolves a slash separated path below this document using the cached child map,
 * matching each segment case-insensitively.
 */
fun DocumentFile.findByPath(path: String?): DocumentFile? {
    // A null path gives null; empty segments are skipped, so "/a//b/" resolves like "a/b".
    return path?.split("/")
            ?.filter { it.isNotEmpty() }
            ?.foldIndexed(this as DocumentFile?) { _, document, name -> document?.findChildIgnoreCase(name) }
}

@Throws(FileNotFoundException::class)
fun DocumentFile.openInputStream(context: Context): InputStream? = context.contentResolver.openInputStream(uri)

/**
 * Each name is the part after the last "/" in the child URI's decoded last segment, so a segment
 * "x/y.txt" yields "y.txt".
 */
fun DocumentFile.listFileNames(context: Context): List<String>? {
    val ts = System.currentTimeMillis()
    val result = listFiles().map { it.uri.toString() }
            ?.map { Uri.parse(it) }
            ?.mapNotNull { it.lastPathSegment }
            ?.mapNotNull { it.split("/").lastOrNull() }
    if (result != null) {
        val deltaSec = (System.currentTimeMillis() - ts) / 1000.0
        AppLog.info(org.lansaza.lib.extensions.logTag(this), "Scan of ${result.size} files on $uri took ${deltaSec}s")
    }
    return result
}

/**
 * Non-directories give an empty array. With recursive, folders are replaced by their flattened
 * contents and are not returned themselves.
 */
@Suppress("kotlin:S134")
fun DocumentFile.flattenFiles(recursive: Boolean = false): Array<DocumentFile> {
    val results = ArrayList<DocumentFile>()
    if (isDirectory) {
        listFiles().forEach { file ->
            if (file.isDirectory) {
                if (recursive) {
                    results.addAll(file.flattenFiles(true))
                } else {
                    results.add(file)
                }
            } else {
                results.add(file)
            }
        }
    }
    return results.toTypedArray()
}

/**
 * Lists children once per URI string and keeps them until evicted; unnamed children are dropped,
 * and a duplicate name keeps the later child.
 */
@Synchronized
fun DocumentFile.getChildMap(): Map<String, DocumentFile> {
    val ts = System.currentTimeMillis()
    return DocumentCache.cache.getOrPut(uri.toString()) {
        val children = listFiles()
        val deltaSec = (System.currentTimeMillis() - ts) / 1000.0
        AppLog.info(org.lansaza.lib.extensions.logTag(this), "Cached ${children.size} entries in $uri in ${deltaSec}s")
        children
                .mapNotNull { it.name?.to(it) }
                .toMap()
    }
}

@Throws(FileNotFoundException::class)
fun DocumentFile.openOutputStream(context: Context, mode: String = "wt") = context.contentResolver.openOutputStream(uri, mode)

/**
 * Pre-order, depth-first: each child is reported with parentSegments plus its name before its own
 * children, and an unnamed child gets only its parent's segments. The receiver itself is never
 * reported.
 */
fun DocumentFile.walkDescendants(parentSegments: List<String> = emptyList(), callback: (DocumentFile, fileSegments: List<String>) -> Unit) {
    if (isDirectory) {
        listFiles().forEach { docFile ->
            val fileSegments = parentSegments.toMutableList()
            docFile.name?.also { fileSegments.add(it) }
            callback(docFile, fileSegments)
            if (docFile.isDirectory) {
                docFile.walkDescendants(fileSegments, callback)
            }
        }
    }
}

/** Same as [openInputStream]. */
@Throws(FileNotFoundException::class)
fun DocumentFile.openInputStream3(context: Context): InputStream? = openInputStream(context)

/** Same as [openOutputStream]. */
@Throws(FileNotFoundException::class)
fun DocumentFile.openOutputStream3(context: Context, mode: String = "wt") = openOutputStream(context, mode)

/** Same as [walkDescendants], for the files only (folders are walked but not reported). */
fun DocumentFile.walkFiles(callback: (DocumentFile, fileSegments: List<String>) -> Unit) =
    walkDescendants { docFile, segments -> if (docFile.isFile) callback(docFile, segments) }
