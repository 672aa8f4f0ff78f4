/*
 * Loads featured item lists by config name and caches them in a companion map shared across the
 * process. Names are registered through addConfig or on the first getConfig. When the helper
 * reports a newer update time, every registered name is parsed again. The package checks walk all
 * registered names through getConfig, so they can trigger that reload. All companion methods lock
 * on the companion object, and isProPack re-enters that lock when it calls getConfig.
 */
package org.lansaza.lib.remoteconfig

import android.content.Context
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import java.util.concurrent.ConcurrentHashMap
import org.lansaza.lib.AppLog
import org.lansaza.lib.utils.getMember
import org.lansaza.lib.utils.parseElement
import org.lansaza.lib.utils.parseOrNull

/**
 * Featured entries read from a remote config value
 */
public class RemoteConfig private constructor(config: String) {
    public val items: Array<FeaturedItem> =
        try {
            // The helper's result for this name may be null, which leads to an empty array; any
            // parse failure, such as an entries member that is not an array, is caught below.
            val configData = RemoteConfigHelper.decodeBase64Config(config)
            val json: JsonObject? = configData?.parseOrNull<JsonObject>()
            val entriesEl: JsonElement? =
                json
                    ?.getMember("entries")
            val entriesJson = entriesEl?.asJsonArray
            if (entriesJson != null) {
                AppLog.infoFormatted(TAG, "Loaded %d featured %s", entriesJson.size(), config)
                // Elements that fail to parse are dropped; the stable sort keeps free items first
                // in their original order, followed by pro items.
                entriesJson
                    .mapNotNull { el ->
                        el.parseElement<FeaturedItem>()
                    }.sortedBy { it }
                    .toTypedArray()
            } else {
                emptyArray()
            }
        } catch (ex: Exception) {
            AppLog.warnWithCause(TAG, "Invalid data for: $config", ex)
            emptyArray()
        }

    public data class FeaturedItem(
        @SerializedName("pkg")
        public val pkg: String? = null,
        @SerializedName(
            "url",
        )
        public val url: String? = null,
        @SerializedName("pro")
        private val pro: Int = 0,
        @SerializedName("banner")
        public val banner: String? = null,
        @SerializedName("title")
        public val title: String? = null,
        @SerializedName("author")
        public val author: String? = null,
        @SerializedName("devpage")
        public val devpage: String? = null,
        @SerializedName("desc")
        public val desc: String? = null,
        @SerializedName("icon")
        public val icon: String? = null,
        @SerializedName("valid")
        private val valid: Int = 0,
    ) : Comparable<FeaturedItem> {
        /**
         * Any positive pro value counts; 0 or negative values mean free.
         */
        public val isPro: Boolean
            get() = pro > 0

        public val isValid: Boolean
            get() = valid > 0

        // Pro items are sorted after free ones
        public override fun compareTo(other: FeaturedItem): Int =
            if (other.isPro != isPro) (if (isPro) 1 else -1) else 0
    }

    public companion object {
        private val TAG: String = AppLog.tagFor(RemoteConfig::class.java)
        /**
         * Update time of the last full reload; starting at 0 makes the first call with a positive
         * time reload everything.
         */
        private var lastUpdate: Long = 0
        private val cache: ConcurrentHashMap<String, RemoteConfig> = ConcurrentHashMap<String, RemoteConfig>()
        private val configNames: ArrayList<String> = ArrayList<String>()

        /**
         * Registers a config name so it gets loaded and refreshed with the others
         */
        @JvmStatic
        @Synchronized
        public fun addConfig(config: String?) {
            // Null, blank and already registered names are ignored; registering does not load the
            // config.
            if (config != null && !config.isBlank() && !configNames.contains(config)) {
                configNames.add(config)
            }
        }

        @JvmStatic
        @Synchronized
        public fun getConfig(config: String?): RemoteConfig? {
            if (config == null ||
                config.isBlank()
            ) {
                return null
            }

            val now = RemoteConfigHelper.getLastUpdateTime()
            if (!configNames.contains(config)) {
                configNames.add(config)
            }
            // Reload every known config when remote data has been updated
            if (now > lastUpdate) {
                configNames.forEach {
                    it?.let { cache.put(it, RemoteConfig(it)) }
                }
                // Because the stamp is set after the loop, later calls only build names missing
                // from the cache until the helper reports a newer time.
                lastUpdate = now
            }

            // Without a pending reload, a name is parsed only on its first request and then served
            // from the cache.
            if (!cache.containsKey(config)) {
                cache.put(config, RemoteConfig(config))
            }

            return cache[config]
        }

        /**
         * Returns true if the package is listed as a pro item in any known featured config
         */
        @JvmStatic
        @Synchronized
        public fun isProPack(
            context: Context,
            pkg: String?,
        ): Boolean {
            if (pkg.isNullOrBlank()) {
                return false
            }
            // Iterates a snapshot of the registered names and matches package names ignoring case,
            // so a pro entry in any config returns true.
            return configNames.toList().any { configName ->
                getConfig(configName)?.items?.any { it.isPro && it.pkg.equals(pkg, ignoreCase = true) } == true
            }
        }

        /**
         * Returns false if the package is blank, is this app or is listed as a non pro featured item
         */
        @JvmStatic
        @Synchronized
        public fun isPackageAvailable(
            context: Context,
            pkg: String?,
        ): Boolean {
            // A package listed only as pro, or not listed at all, stays available: an entry with
            // pro 1 for it leaves the result true, while pro 0 in any config makes it false.
            if (pkg.isNullOrBlank() || context.packageName == pkg) {
                return false
            }
            // Go through all configuration checking if the package is there and it's not pro
            for (configName in configNames) {
                val config = getConfig(configName)
                if (config != null) {
                    for (item in config.items) {
                        val itemPkg = item.pkg
                        if (itemPkg != null && itemPkg.equals(pkg, ignoreCase = true) && !item.isPro) {
                            return false
                        }
                    }
                }
            }
            return true
        }
    }
}
