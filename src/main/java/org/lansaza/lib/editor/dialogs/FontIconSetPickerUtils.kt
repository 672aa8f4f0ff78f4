/*
 * Collects icon font files (.ttf or .otf) for the current space. It registers up to three scanner
 * sources: the space itself, the configured storage document folder, and the host's archive file
 * resolved on disk. Only the space source is always present. The scan is then consumed with
 * runBlocking, so the call blocks and must run off the main thread.
 */
package org.lansaza.lib.editor.dialogs

import androidx.annotation.WorkerThread
import kotlinx.coroutines.runBlocking
import org.lansaza.config.DeviceConfig
import org.lansaza.config.OnScreenSpaceId
import org.lansaza.lib.KContext
import org.lansaza.lib.KFile
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.logTag
import org.lansaza.storage.FileScanner
import org.lansaza.storage.scanners.DocumentFileScannerSource
import org.lansaza.storage.scanners.FileSystemScannerSource
import org.lansaza.storage.scanners.SpaceFileScannerSource

object FontIconSetPickerUtils {

    @JvmStatic
    @WorkerThread
    fun getIconPacks(kContext: KContext): List<KFile> {
        val scanner = FileScanner()
        val spaceId = kContext.renderInfo.spaceId
        val kfm = kContext.visualizerHost

        scanner.addSource(SpaceFileScannerSource(OnScreenSpaceId(spaceId.presetVariant, spaceId.id)))

        // The storage document source is added only if the device config has one.
        DeviceConfig.getInstance(kContext.androidContext).getStorageDocumentFile()?.let { doc ->
            scanner.addSource(DocumentFileScannerSource(doc))
        }

        // The archive source is added only when the host has an archive file and it resolves to a
        // file on disk.
        kfm.archiveFile?.let { archiveFile ->
            kfm.resolveFileOrNull(archiveFile)?.absoluteFile?.let {
                scanner.addSource(FileSystemScannerSource(it))
            }
        }
        val result = mutableListOf<KFile>()
        // runBlocking waits for the fetch flow to finish, and the results are appended in the
        // order the batches arrive.
        runBlocking {
            scanner.fetch(kContext.androidContext, "icons") {
                // The extension match ignores case, so "Icons.TTF" is accepted.
                it.endsWith(".ttf", true) || it.endsWith(".otf", true)
            }.collect { items ->
                val iconList = items.mapNotNull {
                    KFile.fromUri(kContext.androidContext, it.uri, spaceId, kfm.authority, kfm.archivePath)
                }.distinctBy {
                    it.name
                }
                result.addAll(iconList)
            }
        }

        Logger.info(logTag(), "Found icon packs ${result.joinToString(",")}")
        return result
    }
}
