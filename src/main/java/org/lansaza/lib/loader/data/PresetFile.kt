/*
 * Presents one preset file inside a FolderItem as a PresetLoader. Metadata arrives in two steps.
 * readMetaText runs on a worker thread, opens the variant's config JSON inside the archive path
 * and returns it re-serialized as JSON text. applyMeta then parses that text into presetInfo,
 * which supplies the title, description and features. Until then, the title falls back to the file
 * name and the description is empty.
 */
package org.lansaza.lib.loader.data

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import androidx.annotation.WorkerThread
import androidx.documentfile.provider.DocumentFile
import org.lansaza.api.preset.PresetInfo
import org.lansaza.lib.utils.toJsonAny
import java.io.IOException
import java.util.EnumSet

abstract class PresetFile(
    pack: FolderItem,
    private val file: DocumentFile,
    private val path: String
) : PresetLoader(pack) {

    private val fileSize: Long = file.lastModified()
    private var cachedSize: Long = 0
    private var presetInfo: PresetInfo? = null

    /**
     * Prefers the config's own modified time once readMetaText has cached a value above zero; with
     * cachedSize 0 the file's time is used instead.
     */
    private val size: Long
        get() = if (cachedSize <= 0) {
            fileSize
        } else {
            cachedSize
        }

    override fun getDescription(context: Context): String =
        presetInfo?.description.orEmpty()

    override fun getTimestamp(context: Context): Long = size

    override val features: EnumSet<PresetFeatureEnum>
        get() {
            val info = presetInfo
            return if (info != null) {
                // Uses the base features when the info yields none.
                PresetFeatureEnum.fromPresetInfo(info) ?: super.features
            } else {
                super.features
            }
        }

    override fun getSummary(context: Context): String {
        return KustomUri.fromSdcard(path, variant.getConfigThumbForContext(context), size).toString()
    }

    override fun getTitle(context: Context): String =
        presetInfo?.title ?: file.name.orEmpty()

    override val uri: Uri
        get() = KustomUri.fromSdcard(path, lastModified = size).uri

    @WorkerThread
    @Throws(PackageManager.NameNotFoundException::class, IOException::class)
    override fun readMetaText(context: Context): String {
        val kfsFile = KustomUri.fromSdcard(
            archivePath = path,
            archiveFilePath = variant.configJsonFileName,
            lastModified = size
        )

        // Only the first read fetches the time; if that fetch returns zero, the next read fetches
        // it again.
        if (cachedSize == 0L) {
            cachedSize = kfsFile.getLastModified(context)
        }

        // use closes the stream even when parsing throws.
        kfsFile.openStream(context).use {
            return toJsonAny(PresetInfo.Builder(it).build())
        }
    }

    override fun applyMeta(value: String) {
        presetInfo = PresetInfo.Builder(value).build()
    }

    fun refresh() {
        file.exists()
    }
}
