/*
 * Gathers the preset packs for one variant from up to three sources in a fixed order. Every source
 * gets the same name filter and the same pro flag. The filter lowercases a file name and strips
 * one trailing ".zip" before matching the variant's fileExtension, so both plain and zipped preset
 * files pass. An extension containing capitals would never match.
 */
package org.lansaza.lib.loader

import android.content.Context
import androidx.annotation.WorkerThread
import androidx.documentfile.provider.DocumentFile
import org.lansaza.config.BillingConfig
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.loader.data.APKPresetPack
import org.lansaza.lib.loader.data.DataPack
import org.lansaza.lib.loader.data.DocumentPack
import org.lansaza.lib.loader.data.FeaturedItem
import org.lansaza.lib.loader.data.PresetLoader

/**
 * Finds the packs that hold presets of [variant]: the installed packages that answer the variant's
 * content provider filter (this app's own assets included), the variant's folder in
 * [addonFolder] (the storage folder) and, when [includeDemo], the featured packs of remote config.
 */
class PackLoader(
    private val context: Context,
    private val variant: PresetVariant,
    private val includeDemo: Boolean,
    private val addonFolder: DocumentFile?
) {

    /** Accepts the names of the variant's preset files, zipped or not. */
    private val nameFilter = PresetLoader.NameFilter { name ->
        name.lowercase().removeSuffix(".zip").endsWith(variant.fileExtension)
    }

    /** Returns the packs found, installed packs first. */
    @WorkerThread
    fun load(): List<DataPack> {
        // Checked once and passed to every source, so all packs in one load agree on pro access.
        val proUser = BillingConfig.get(context).isProEnabled()
        val packs = mutableListOf<DataPack>()
        // Installed packages are queried first, so their packs lead the returned list.
        packs.addAll(
            APKPresetPack.findPacks(context, variant.folderName, variant.contentProviderFilter, nameFilter, proUser)
        )
        // Without a storage folder, that source is skipped.
        addonFolder?.let {
            packs.addAll(DocumentPack.loadPacks(it, variant.folderName, nameFilter, proUser))
        }
        if (includeDemo) {
            packs.addAll(FeaturedItem.loadFeatured(context, variant.featuredConfigName, proUser))
        }
        // The sources' lists are joined as they come, in the order above.
        return packs
    }
}
