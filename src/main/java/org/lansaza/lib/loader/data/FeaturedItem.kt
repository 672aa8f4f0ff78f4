/*
 * Wraps one remote-config featured entry as a DataPack. The title, author, icon and a filtered
 * description come from that entry. The timestamp is always zero, availability is always false and
 * no presets are loaded. The companion's loadFeatured reads a named config and keeps only valid
 * entries whose package is not installed. It turns each kept entry into both a FeaturedPackage and
 * a FeaturedWallpaper, each given a license built from the user's pro flag and the entry's.
 */
package org.lansaza.lib.loader.data

import android.content.Context
import android.net.Uri
import org.lansaza.lib.AppLog
import org.lansaza.lib.extensions.isPackageInstalled
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.remoteconfig.RemoteConfig
import java.util.Collections

abstract class FeaturedItem(
    private val featuredItem: RemoteConfig.FeaturedItem,
    license: PackLicense
) : DataPack(null, license) {

    override val uri: Uri = Uri.parse(featuredItem.url)

    val pkg: String = featuredItem.pkg.orEmpty()

    override fun getDescription(context: Context): String {
        // Matching ignores case but needs the surrounding space, so "Get the PRO version" is
        // dropped while a line starting with "Pro " survives.
        val description = featuredItem.desc.orEmpty()
        // Keeps at most three non-blank lines that mention neither pro, standalone nor download
        return description
            .lines()
            .asSequence()
            .filter { !it.contains(" pro ", true) }
            .filter { !it.contains(" standalone ", true) }
            .filter { !it.contains(" pro.", true) }
            .filter { !it.contains(" download ", true) }
            .filter { !it.isBlank() }
            .take(3)
            .joinToString("\n")
    }

    override fun getTimestamp(context: Context): Long = 0

    override fun getSummary(context: Context): String = featuredItem.icon.orEmpty()

    /**
     * Gives 1 only when the pack needs pro and the user lacks it; for example, isUserPro=false
     * with packRequiresPro=true gives 1, and every other pair gives 0.
     */
    override val index: Int
        get() = if (!license.isUserPro && license.packRequiresPro) 1 else 0

    override fun getTitle(context: Context): String = featuredItem.title.orEmpty()

    override fun getName(context: Context): String = featuredItem.author.orEmpty()

    override fun isAvailable(context: Context): Boolean = false

    override fun loadItems(context: Context, filter: PresetLoader.NameFilter): List<PresetLoader> {
        return Collections.emptyList()
    }

    companion object {

        fun loadFeatured(context: Context, featured: String, proUser: Boolean): List<DataPack> {
            val config = RemoteConfig.getConfig(featured) ?: return Collections.emptyList()
            val items = config.items ?: return Collections.emptyList()
            // Skips items whose package is already installed
            val targetItems = items
                .filter { it.isValid }
                .filter { item ->
                    val pkg = item.pkg
                    // Entries with no package name are dropped, because there is nothing to check
                    // for installation.
                    if (pkg != null) {
                        !context.isPackageInstalled(pkg)
                    } else {
                        false
                    }
                }
                .toList()

            AppLog.info(logTag, "Found ${targetItems.size} featured items")

            return targetItems
                .flatMap {
                    // Each kept entry yields two packs, so 3 entries produce 6 results, in entry
                    // order.
                    listOf(
                        FeaturedPackage(it, PackLicense(proUser, it.isPro)),
                        FeaturedWallpaper(it, PackLicense(proUser, it.isPro)),
                    )
                }
                .toList()
        }

    }

}
