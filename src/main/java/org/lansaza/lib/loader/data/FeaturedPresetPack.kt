/*
 * Presents a remote-config featured item as a preset pack that has no entries, no download size
 * and is never supported, so it serves only as a listing. Title, subtitle, icon URL and summary
 * come straight from the item, with null replaced by an empty string, and the URI is parsed once
 * at construction. The Factory parses a config string and keeps the active items whose summary
 * names a package not installed on the device. It then turns each kept item into a DiscoverPack
 * and a FeaturedPresetSet, each with its own License.
 */
package org.lansaza.lib.loader.data

import android.content.Context
import android.net.Uri
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.isPackageInstalled
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.remoteconfig.RemoteConfig

/**
 * A preset pack item for featured packs
 */
abstract class FeaturedPresetPack(
    private val featuredItem: RemoteConfig.FeaturedItem,
    license: License
) : PresetPack(null, license) {

    private val uri: Uri

    val summary: String

    init {
        uri = Uri.parse(featuredItem.url)
        summary = featuredItem.summary ?: ""
    }

    override fun getDescription(context: Context): String {
        // Drops lines containing any of the filtered words (case-insensitive, spaces included) and
        // blank lines, then keeps the first three survivors. For example, lines "A", "", "Get the
        // pro app", "B", "C", "D" become "A\nB\nC".
        return (featuredItem.description ?: "").lineSequence().filterNot {
            it.contains(" pro ", true)
        }.filterNot {
            it.contains(" standalone ", true)
        }.filterNot {
            it.contains(" pro.", true)
        }.filterNot {
            it.contains(" download ", true)
        }.filterNot {
            it.isBlank()
        }.take(3).joinToString("\n")
    }

    override fun getSubtitle(context: Context): String {
        return featuredItem.subtitle ?: ""
    }

    override fun getTitle(context: Context): String {
        return featuredItem.title ?: ""
    }

    override fun getIconUrl(context: Context): String {
        return featuredItem.iconUrl ?: ""
    }

    override fun loadEntries(context: Context, filter: PresetEntry.Filter): List<PresetEntry> {
        return emptyList()
    }

    override fun getDownloadSize(context: Context): Long {
        return 0L
    }

    override fun getUri(): Uri {
        return uri
    }

    override fun getStatusFlag(): Int {
        // Yields 1 only when the license reports not pro and valid, otherwise 0. This is the same
        // rule PresetEntry applies through its pack's license.
        return if (!license.isPro() && license.isValid()) 1 else 0
    }

    override fun isSupported(context: Context): Boolean {
        return false
    }

    companion object Factory {
        fun loadFeatured(context: Context, featured: String, proUser: Boolean): List<PresetPack> {
            return RemoteConfig.parse(featured)
                ?.items
                ?.filter { it.isActive() }
                ?.filter {
                    // Items with a null summary are dropped, because the elvis turns the missing
                    // check into false.
                    it.summary?.let { pkg ->
                        !context.isPackageInstalled(pkg)
                    } ?: false
                }
                ?.let {
                    Logger.debug(logTag(), "Found ${it.size} featured items")
                    // Every item yields two packs in this order, so three kept items give six
                    // packs; an unparseable config falls through to orEmpty and gives an empty
                    // list.
                    it.map { item ->
                        listOf(
                            DiscoverPack(
                                item,
                                License(proUser, item.requiredLicense)
                            ),
                            FeaturedPresetSet(
                                item,
                                License(proUser, item.requiredLicense)
                            )
                        )
                    }.flatten().toList()
                }.orEmpty()
        }
    }
}
