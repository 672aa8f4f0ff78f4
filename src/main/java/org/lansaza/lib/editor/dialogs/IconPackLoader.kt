/*
 * Finds icon packs for a KContext by scanning an "icons" location across several sources and
 * returning the font files found. A StorageScanner always gets a scanner for the on-screen space,
 * plus a document-folder scanner when settings provide a folder and a zip scanner for the font
 * manager's current file when it resolves to an absolute file. Matches pass through FontFileFilter
 * and IconPackCollector appends them to one list, which is logged and returned.
 */
package org.lansaza.lib.editor.dialogs

import androidx.annotation.WorkerThread
import kotlinx.coroutines.runBlocking
import org.lansaza.config.AppSettings
import org.lansaza.config.SpaceId
import org.lansaza.lib.AppLog
import org.lansaza.lib.KContext
import org.lansaza.lib.KFile
import org.lansaza.lib.FontManager
import org.lansaza.lib.extensions.logTag
import org.lansaza.storage.StorageScanner
import org.lansaza.storage.scanners.DocumentFileScanner
import org.lansaza.storage.scanners.SpaceScanner
import org.lansaza.storage.scanners.ZipScanner

/**
 * Utility class to find all icon packs in a KContext
 */
object IconPackLoader {
    @JvmStatic
    @WorkerThread
    fun findIconPacks(kContext: KContext): List<KFile> {
        val scanner = StorageScanner()
        val spaceId: SpaceId = kContext.screenState.onScreenSpaceId
        val fm: FontManager = kContext.visualizerHost
        val context = kContext.androidContext
        scanner.addScanner(SpaceScanner(spaceId))
        val appSettings = AppSettings.getInstance(context)
        appSettings.getDocumentFolder()?.let { documentFolder ->
            scanner.addScanner(DocumentFileScanner(documentFolder))
        }
        fm.getCurrentFile()?.let { currentFile ->
            fm.getFile(currentFile)?.let { file ->
                file.absoluteFile?.let { absoluteFile ->
                    scanner.addScanner(ZipScanner(absoluteFile))
                }
            }
        }

        val packs = mutableListOf<KFile>()

        // runBlocking holds the calling thread until the flow completes, hence the worker-thread
        // requirement.
        runBlocking {
            scanner.scan(kContext.androidContext, "icons", FontFileFilter.instance)
                .collect(IconPackCollector(kContext, spaceId, fm, packs))
        }

        AppLog.info(logTag, "Found icon packs ${packs.joinToString(",")}")
        return packs
    }
}
