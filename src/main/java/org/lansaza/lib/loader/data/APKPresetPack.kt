/*
 * Exposes an installed package's asset folder as a preset pack and discovers such packs.
 * `findPacks` queries content providers answering the given intent action and adds the app's own
 * package. It gives each package a root pack plus one child pack per dot-less asset subfolder,
 * then drops every pack whose folder lists nothing the caller's filter accepts. Title and
 * description are read once at construction, and `index` is fixed there from the package and
 * license. `isAvailable` raises `updateTime`, which feeds `uri`, while `getTimestamp` keeps its
 * own cached value.
 */
package org.lansaza.lib.loader.data

import android.content.Context
import android.content.Intent
import android.net.Uri
import org.lansaza.lib.AppLog
import org.lansaza.lib.extensions.LogTags
import org.lansaza.lib.extensions.getPackageLastUpdate
import org.lansaza.lib.loader.data.PresetLoader.NameFilter
import org.lansaza.lib.remoteconfig.RemoteConfig
import org.lansaza.lib.utils.PackageUtils

class APKPresetPack(
    context: Context,
    pkg: String,
    authority: String,
    private val folder: String,
    parent: APKPresetPack?,
    license: PackLicense,
    private val previewResId: Int = 0
) : DataPack(parent, license) {

    /**
     * Kept public so `findPacks` can build child packs for the same package and authority.
     */
    val packageName: String
    val authority: String

    private val title: String
    private val description: String
    override val index: Int
    /**
     * Filled on the first `getTimestamp` call for a non-"org.lansaza." package and never refreshed
     * afterwards.
     */
    private var cachedUpdateTime: Long? = null

    var updateTime: Long = 0L

    /**
     * Built from the authority, package, an empty path and `updateTime`, so it stays at time 0
     * until `isAvailable` raises `updateTime`.
     */
    override val uri: Uri
        get() = KustomUri.Factory.create(
            authority,
            packageName,
            "",
            updateTime
        ).uri

    init {
        this.packageName = pkg
        this.authority = authority
        this.title = PackageUtils.getStringResource(
            context,
            pkg,
            "kustom_pack_title"
        )
        this.description = PackageUtils.getStringResource(
            context,
            pkg,
            "kustom_pack_description"
        )

        // Starts at -100 and adds 5 for the app's own package and 10 for a pro pack seen by a
        // non-pro user. For example, a pro-only pack from another package seen by a free user gets
        // -90.
        var priority = -100

        if (context.packageName == pkg) {
            priority += 5
        }

        if (!license.isUserPro && license.packRequiresPro) {
            priority += 10
        }

        this.index = priority
    }

    override fun getDescription(context: Context): String {
        return description
    }

    override fun getTimestamp(context: Context): Long {
        // Packages under the "org.lansaza." prefix always report 0, so no package manager lookup is
        // made for them.
        if (packageName.startsWith("org.lansaza.")) {
            return 0
        }
        // `getPackageInfo` throws `NameNotFoundException` for a package that isn't installed, and
        // nothing here catches it.
        if (cachedUpdateTime == null) {
            val packageInfo = context.packageManager.getPackageInfo(packageName, 0)
            cachedUpdateTime = packageInfo.lastUpdateTime
        }
        return cachedUpdateTime ?: 0L
    }

    override fun getSummary(context: Context): String {
        // Defaults to resource id 0 when no preview id was passed, which `findPacks` never passes.
        return PackageResourceUri.create(packageName, previewResId).toString()
    }

    override fun getTitle(context: Context): String {
        return title
    }

    override fun getName(context: Context): String {
        return ""
    }

    override fun isAvailable(context: Context): Boolean {
        val lastUpdate: Long = context.getPackageLastUpdate(packageName)
        // Returns true only when the package was updated after the stored time, and records that
        // time. With `updateTime` at 0, the first call succeeds for any positive last update, and
        // a repeat call without a new update returns false.
        if (updateTime < lastUpdate) {
            this.updateTime = lastUpdate
            return true
        }
        return false
    }

    override fun loadItems(
        context: Context,
        filter: NameFilter
    ): List<PresetLoader> {
        // Each listed asset path, already filtered and prefixed with `folder`, becomes a
        // `FileSource` owned by this pack.
        return listAssetFolder(context, packageName, folder, filter)
            .map { FileSource(this, it) }
            .toList()
    }

    companion object {

        fun findPacks(
            context: Context,
            folder: String,
            provider: String,
            filter: NameFilter,
            proUser: Boolean
        ): List<DataPack> {
            // Candidates with a null authority or package are dropped, so the `as String` casts
            // only see non-null package names. The app's own package is appended with authority
            // "<package>.provider" and a license that never requires pro.
            val kustomProviders = context.packageManager
                .queryIntentContentProviders(Intent(provider), 0)
                .asSequence()
                .map {
                    Pair(
                        it.providerInfo?.authority,
                        it.providerInfo?.packageName
                    )
                }
                .filter {
                    it.first != null && it.second != null
                }
                .mapNotNull {
                    it.first?.let { authority ->
                        APKPresetPack(
                            context,
                            it.second as String,
                            authority,
                            folder,
                            null,
                            PackLicense(
                                proUser,
                                RemoteConfig.isProPack(
                                    context,
                                    it.second as String
                                )
                            )
                        )
                    }
                }
                .plus(
                    APKPresetPack(
                        context,
                        context.packageName,
                        context.packageName + ".provider",
                        folder,
                        null,
                        PackLicense(proUser, false)
                    )
                )

            // Each root is followed by its children. Children share the root's package, authority
            // and license, and their folder is "<folder>/<subfolder>". Only one level of
            // subfolders is scanned. The closing filter removes any pack whose folder has no
            // filter-accepted entries: a root holding only subfolders is dropped while its
            // children can stay.
            return kustomProviders
                .map { pkgPack ->
                    val packs = mutableListOf<APKPresetPack>()
                    packs.add(pkgPack)
                    // Each asset subfolder (no dot in its name) becomes a child pack
                    listAssetFolder(
                        context,
                        pkgPack.packageName,
                        pkgPack.folder,
                        object : NameFilter {
                            override fun accept(name: String): Boolean {
                                // A name without a dot is treated as a subfolder, so a dotted
                                // folder name is never turned into a child pack.
                                return name.contains('.').not() && name.isNotEmpty()
                            }
                        }
                    )
                        .forEach {
                            packs.add(
                                APKPresetPack(
                                    context,
                                    pkgPack.packageName,
                                    pkgPack.authority,
                                    it,
                                    pkgPack,
                                    pkgPack.license
                                )
                            )
                        }
                    packs
                }
                .flatten()
                .filter { pkgPack ->
                    listAssetFolder(
                        context,
                        pkgPack.packageName,
                        pkgPack.folder,
                        filter
                    ).isNotEmpty()
                }
                .toList()
        }

        private fun listAssetFolder(
            context: Context,
            pkg: String,
            path: String,
            filter: NameFilter,
        ): List<String> {
            return try {
                // A null asset listing yields an empty list rather than an error.
                val otherCntx = context.createPackageContext(pkg, Context.CONTEXT_RESTRICTED)
                val assets = otherCntx.assets.list(path) ?: return listOf()
                // Names containing '/' are excluded. Each kept name is prefixed with the path,
                // e.g. "presets" and "a.json" give "presets/a.json".
                return assets
                    .filter { name -> name.isNotEmpty() }
                    .filter { name -> !name.contains('/') }
                    .filter { name -> filter.accept(name) }
                    .map { name -> "$path/$name" }
                    .toList()
            } catch (e: Exception) {
                // Any failure, such as a package that can't be opened, is logged and gives an
                // empty list, so the affected pack is filtered out by `findPacks`.
                AppLog.warnWithCause(LogTags.logTag(this), "Unable to list provider $pkg/$path", e)
                listOf()
            }
        }
    }
}
