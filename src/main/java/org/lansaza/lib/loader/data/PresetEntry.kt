/*
 * Runs a preset entry's metadata loading in the background: a disk cache is read first, and
 * loadMetaData is called only on a miss. Loaded metadata is written back to the cache. Non-empty
 * metadata is then applied on the main thread and reported through onMetaDataLoaded. Subclasses
 * supply the raw loading and the parsing of the value.
 */
package org.lansaza.lib.loader.data

import android.content.Context
import android.content.pm.PackageManager
import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import java.io.IOException
import kotlin.jvm.Synchronized
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.lansaza.config.BuildEnv
import org.lansaza.config.variants.ConfigVariants
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.loader.caching.PresetMetadataDiskCache

/**
 * Provides metadata information to [PresetItem]
 *
 */
abstract class PresetEntry(open val pack: PresetPack) : PresetItem(), PresetVariantProvider{

    private var fetchJob: Job? = null

    var onMetaDataLoaded: ((PresetEntry) -> Unit)? = null

    /**
     * Returns the variant for this preset
     */
    override val variant by lazy {
        // Uses the URI's last path segment; a missing segment or a null result from
        // fromFileNameOrNull falls back to the build's default variant.
        getUri().lastPathSegment?.let {
            ConfigVariants.fromFileNameOrNull(it)
        } ?: BuildEnv.get().defaultVariant
    }

    @AnyThread
    @Synchronized
    fun fetchMetaData(context: Context) {
        // Once the job has finished, a new call starts again, and it normally hits the cache.
        if (fetchJob?.isActive != true) {
            fetchJob = GlobalScope.launch(Dispatchers.Default) {
                try {
                    val appContext = context.applicationContext
                    val cache = PresetMetadataDiskCache.getInstance(appContext)
                    var md = cache.readValue(getUri())
                    // A null result is not cached, so a later fetch retries loadMetaData.
                    if (md == null) {
                        md = loadMetaData(appContext)
                        if (md != null) {
                            cache.writeValue(getUri(), md)
                        }
                    }
                    // Null or empty metadata leaves the entry unchanged and does not invoke the
                    // callback.
                    launch(Dispatchers.Main) {
                        if (!md.isNullOrEmpty()) {
                            setMetaData(md)
                            onMetaDataLoaded?.invoke(this@PresetEntry)
                        }
                    }
                } catch (e: Exception) {
                    // Failures from loading or the cache are logged and not rethrown, and the
                    // callback is not fired.
                    Logger.errorWithCause(logTag(), "Unable to load preset meta data", e)
                }
            }
        }
    }

    /**
     * Loads the raw meta data of this preset, runs on a background thread
     */
    @WorkerThread
    @Throws(PackageManager.NameNotFoundException::class, IOException::class)
    protected abstract fun loadMetaData(context: Context): String?

    protected abstract fun setMetaData(value: String)

    /**
     * Returns the status flag for this item
     */
    override fun getStatusFlag(): Int {
        return if (!pack.license.isPro() && pack.license.isValid()) {
            1
        } else {
            0
        }
    }

    /**
     * Matches by name; FeaturedPresetPack receives it in loadEntries and ignores it.
     */
    interface Filter {

        fun matches(name: String): Boolean
    }
}
