/*
 * Presents one preset file of an APK pack as a loader, building its URIs from the pack's
 * authority, package name and update time plus the file name. readMetaText, meant for a worker
 * thread, reads the variant's config JSON, normalises it through PresetInfo and returns it as
 * text. applyMeta parses such text into presetInfo, which title, description and features read,
 * each with a fallback while it is null.
 */
package org.lansaza.lib.loader.data

import android.content.Context
import androidx.annotation.WorkerThread
import org.lansaza.api.preset.PresetInfo
import org.lansaza.lib.utils.toJsonAny
import java.util.EnumSet

/**
 * Class representing a single Preset file
 */
class FileSource(
    override val pack: APKPresetPack,
    private val file: String
) : PresetLoader(pack) {

    private var presetInfo: PresetInfo? = null
    /**
     * Holds the config's last-modified value once readMetaText has read it; zero means not read
     * yet.
     */
    private var cachedSize = 0L

    override val uri by lazy {
        KustomUri.create(pack.authority, pack.packageName, file, pack.updateTime).uri
    }

    override fun getTimestamp(context: Context): Long {
        // A value of zero or less means readMetaText has not stored a value, so the pack's
        // timestamp stands in.
        return if (cachedSize <= 0) {
            pack.getTimestamp(context)
        } else cachedSize
    }

    override val features: EnumSet<PresetFeatureEnum>
        get() = presetInfo?.let { PresetFeatureEnum.fromPreset(it) }
            ?: super.features

    /**
     * Returns a URI string for the variant's thumbnail, not prose text.
     */
    override fun getSummary(context: Context): String {
        return KustomUri.create(
            pack.authority,
            pack.packageName,
            file,
            pack.updateTime,
            variant.getConfigThumbForContext(context)
        ).toString()
    }

    override fun getTitle(context: Context): String {
        return presetInfo?.title ?: file
    }

    override fun getDescription(context: Context): String {
        return presetInfo?.description ?: ""
    }

    @WorkerThread
    override fun readMetaText(context: Context): String {
        val kustomUri = KustomUri.create(pack.authority, pack.packageName, file, pack.updateTime, variant.configJsonFileName)
        // Only a zero value triggers a read, so a stored value is reused by later calls.
        if (cachedSize == 0L) {
            cachedSize = kustomUri.getLastModified(context)
        }
        return kustomUri.openStream(context).use {
            PresetInfo.Builder(it).build().toJsonAny()
        }
    }

    override fun applyMeta(value: String) {
        presetInfo = PresetInfo.Builder(value).build()
    }
}
