/*
 * Resolves a KFile through document folders obtained from AppSettings, keyed by the archive when
 * it is non-empty and otherwise by the path. With an archive, the document is opened as a stream
 * and either returned whole or narrowed to one entry through ArchiveUtils. Without one, the
 * document itself is streamed or, for listings, its child documents are enumerated. It never
 * exposes a local File and reports itself as not editable.
 */
package org.lansaza.lib.io

import android.content.Context
import org.lansaza.config.AppSettings
import org.lansaza.lib.KFile
import org.lansaza.lib.StreamData
import org.lansaza.lib.extensions.openInputStream
import org.lansaza.lib.utils.ArchiveUtils
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

class DocumentFileBackend internal constructor(kFile: KFile) : FileBackend(kFile) {
    override val isEditable: Boolean = false

    override fun getLocalFile(context: Context): File? {
        return null
    }

    override fun getLastModified(context: Context): Long {
        val settings = AppSettings.getInstance(context)
        if (kFile.archive.isNotEmpty()) {
            // A missing document folder reports 0, which CompositeBackend treats as no timestamp
            // and moves on to its next backend.
            return (settings.getDocumentFolder(kFile.archive)?.lastModified() ?: 0)
        } else {
            return (settings.getDocumentFolder(kFile.path)?.lastModified() ?: 0)
        }
    }

    @Throws(IOException::class)
    override fun openFile(context: Context): StreamData {
        // Stays null when the folder lookup or openInputStream returns null, and that becomes the
        // FileNotFoundException at the end.
        var result: StreamData? = null
        val settings = AppSettings.getInstance(context)
        if (kFile.archive.isNotEmpty()) {
            settings.getDocumentFolder(kFile.archive)?.let { archiveFile ->
                archiveFile.openInputStream(context)?.let { inStream ->
                    var pathInStream = inStream
                    // A blank path keeps the stream of the whole archive; otherwise the stream
                    // passed on is the one ArchiveUtils.openEntry returns for kFile.name.
                    if (!kFile.path.isBlank()) {
                        pathInStream = ArchiveUtils.openEntry(pathInStream, kFile.name)
                    }
                    result = StreamData.Builder(kFile, pathInStream)
                            .setLength(archiveFile.lastModified())
                            .setUri(archiveFile.uri)
                            .build()
                }
            }
        } else {
            settings.getDocumentFolder(kFile.path)?.let { folder ->
                folder.openInputStream(context)?.let { inStream ->
                    result = StreamData.Builder(kFile, inStream)
                            .setLength(folder.lastModified())
                            .setUri(folder.uri)
                            .build()
                }
            }
        }
        // FileNotFoundException, rather than another IOException, lets CompositeBackend fall back
        // to the next backend.
        return result ?: throw FileNotFoundException("SD KFile not found: " + this)
    }

    @Throws(IOException::class)
    override fun listFiles2(context: Context, filter: KFile.NameFilter): Array<KFile> {
        val settings = AppSettings.getInstance(context)
        val files = ArrayList<KFile>()
        if (kFile.archive.isNotEmpty()) {
            settings.getDocumentFolder(kFile.archive)?.let { archiveFile ->
                archiveFile.openInputStream(context)?.let { inStream ->
                    listArchiveFiles(inStream, filter, files)
                }
            }
        } else {
            // A null folder or a null listFiles result gives an empty array rather than an error.
            settings.getDocumentFolder(kFile.path)?.let { folder ->
                folder.listFiles()?.let { all ->
                    all.filter {
                        filter.accept(it.name)
                    }.forEach { subFile ->
                        files.add(KFile.Builder(kFile).appendPath(subFile.name).build())
                    }
                }
            }
        }
        return files.toTypedArray()
    }
}
