/*
 * Loads a preset's metadata text in the background and hands it to the subclass. startLoad first
 * checks a disk cache keyed by the loader's uri. On a miss it calls the subclass's readMetaText
 * and writes any non-null result back to the cache. A non-empty value is then passed to applyMeta
 * on the main thread, and onLoaded is called after that. The preset variant is resolved from the
 * uri once, falling back to the build environment's variant.
 */
package org.lansaza.lib.loader.data

import android.content.Context
import android.content.pm.PackageManager
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.lansaza.config.BuildEnv
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.AppLog
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.loader.caching.DiskMetadataCache

abstract class PresetLoader(open val pack: DataPack) : BaseLoaderEntry(), VariantProvider {

    /**
     * Holds the running load so that a second startLoad call during a load does nothing. After the
     * job finishes or is cancelled, a new load is allowed.
     */
    private var loadJob: Job? = null

    @Throws(PackageManager.NameNotFoundException::class, IOException::class)
    protected abstract fun readMetaText(context: Context): String?

    protected abstract fun applyMeta(value: String)
    /**
     * Computed on first access only, so later changes do not re-resolve the variant.
     */
    private val variantLazy: PresetVariant by lazy {
        KustomUri.wrap(uri).resolveVariant() ?: BuildEnv.getEnv().variant
    }

    override val variant: PresetVariant
        get() = variantLazy

    // Packs that need no pro get the higher index
    override val index: Int
        get() = when {
            !pack.license.packRequiresPro -> {
                1
            }
            else -> 0
        }

    /**
     * Called on the main thread only after a non-empty value has been applied. It is not called
     * for an empty result or a failure.
     */
    var onLoaded: ((PresetLoader) -> Unit)? = null

    @Synchronized
    fun startLoad(context: Context) {
        if (loadJob?.isActive != true) {
            loadJob = GlobalScope.launch(Dispatchers.IO) {
                try {
                    val appContext = context.applicationContext
                    val diskCache: DiskMetadataCache = DiskMetadataCache[appContext]
                    var value: String? =
                        diskCache.getCachedValue(uri)

                    // If not cached, read meta
                    if (value == null) {
                        // An empty but non-null string is cached too, yet it is never applied.
                        value = readMetaText(appContext)
                        // Cache for later use
                        value?.run {
                            diskCache.writeValue(uri, this)
                        }
                    }

                    // Deliver loaded data
                    launch(Dispatchers.Main) {
                        if (!value.isNullOrEmpty()) {
                            applyMeta(value)
                            onLoaded?.invoke(this@PresetLoader)
                        }
                    }

                } catch (e: Exception) {
                    AppLog.warnWithCause(logTag, "Unable to load preset meta data", e)
                }
            }
        }
    }

    fun interface NameFilter {
        fun accept(name: String): Boolean
    }
}
