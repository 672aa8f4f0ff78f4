/*
 * Represents one preset file inside an APK preset pack's assets. loadMetaData reads the asset and
 * returns its metadata as JSON, and setMetaData parses such a string into presetInfo. Until
 * setMetaData runs, title is empty, displayName is the file name and supportedFeatures come from
 * the base class.
 */
package org.lansaza.lib.loader.data

import android.content.Context
import android.net.Uri
import androidx.annotation.WorkerThread
import org.lansaza.api.preset.PresetInfo
import org.lansaza.lib.utils.JsonUtils
import java.util.EnumSet

class APKPresetEntry(override val pack: APKPresetPack, private val file: String) : PresetEntry(pack) {

    private val uri: Uri by lazy {
        APKPresetLocation.of(pack.packageName(), pack.assetsFolder(), file, pack.presetType()).toUri()
    }

    private var cachedSize: Long = 0L
    private var presetInfo: PresetInfo? = null

    override fun supportedFeatures(): EnumSet<PresetFeatureEnum> {
        return presetInfo?.let { PresetFeatureEnum.fromPresetInfo(it) } ?: super.supportedFeatures()
    }

    override fun uriString(context: Context): String {
        return APKPresetLocation.create(pack.packageName(), pack.assetsFolder(), file, pack.presetType(), variant.extension(context))
            .toString()
    }

    @WorkerThread
    override fun loadMetaData(context: Context): String {
        // This uses the variant's default extension, while uriString uses the context-dependent
        // extension.
        val location = APKPresetLocation.create(pack.packageName(), pack.assetsFolder(), file, pack.presetType(), variant.defaultExtension())
        // The asset size is looked up only on the first call; until then size() reports the whole
        // pack's size.
        if (cachedSize == 0L) {
            cachedSize = location.getSize(context)
        }
        return location.openStream(context).use { inputStream ->
            JsonUtils.toJson(
                PresetInfo.Builder(inputStream).build()
            )
        }
    }

    override fun setMetaData(value: String) {
        val builder = PresetInfo.Builder(value)
        presetInfo = builder.build()
    }

    override fun title(context: Context): String {
        return presetInfo?.title ?: ""
    }

    override fun size(context: Context): Long {
        return if (cachedSize <= 0) {
            pack.size(context)
        } else {
            cachedSize
        }
    }

    override fun displayName(context: Context): String {
        return presetInfo?.title ?: file
    }

    override fun getUri(): Uri = uri
}
