/*
 * Gives subclasses string, boolean and enum access to key-value settings kept by
 * LocalConfigProvider.HELPER, with an optional in-memory copy of each string read. Reads check the
 * cache first, then ask the helper and store what it returned. Writes go through the helper and
 * then drop their key from the cache. When caching is on, a content observer on the helper's URI
 * clears the whole cache on any change and calls the subclass's reload().
 */
package org.lansaza.config.provider

import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import kotlinx.serialization.json.Json
import org.lansaza.lib.AppLog
import org.lansaza.lib.extensions.toEnum
import kotlin.reflect.KClass

abstract class CachedLocalConfig(context: Context, private val cacheValues: Boolean = true) {

    companion object {
        private val TAG = AppLog.tagFor(CachedLocalConfig::class.java)
    }

    protected val context: Context = context.applicationContext
    /**
     * Decoder for subclasses: unknown keys are skipped, nulls for non-null fields and unknown enum
     * values fall back to the field's default, and absent nullable fields read as null.
     */
    protected val jsonConfig by lazy {
        Json {
            ignoreUnknownKeys = true
            coerceInputValues = true
            allowStructuredMapKeys = true
            isLenient = false
            explicitNulls = false
        }
    }
    private val cache by lazy {
        HashMap<String, String>()
    }
    /**
     * Runs on the main looper. Every change clears the cached strings and reloads: the cache can
     * be empty while a subclass still holds values derived from it (a local write drops its key
     * before the change arrives).
     */
    private val changeObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(self: Boolean) {
            if (cacheValues) {
                synchronized(cache) {
                    cache.clear()
                }
            }
            reload()
        }
    }

    abstract fun reload()

    init {
        if (cacheValues) {
            // Registered only when caching is on, with descendants included, so a change under any
            // child URI reaches onChange; with caching off, reload() is never triggered from here.
            context.contentResolver.registerContentObserver(LocalConfigProvider.HELPER.getUri(context),
                    true,
                    changeObserver)
        }
    }

    private fun invalidate(key: String?) {
        if (cacheValues) {
            synchronized(cache) {
                if (key != null) {
                    cache.remove(key)
                } else {
                    cache.clear()
                }
            }
        }
    }

    fun getBoolean(key: String): Boolean {
        // Case-insensitive, so "TRUE" gives true; an empty string or any other text gives false.
        return getString(key).equals("true", true)
    }

    fun getString(key: String, defaultValue: String? = null): String {
        var result: String? = null
        if (cacheValues) {
            synchronized(cache) {
                if (this.cache.containsKey(key)) {
                    return cache[key] ?: ""
                }
            }
        }
        // A null from the helper is stored and returned as an empty string, so cached entries are
        // never null.
        result = LocalConfigProvider.HELPER.getString(context, key, defaultValue) ?: ""
        if (cacheValues) {
            synchronized(cache) {
                cache.put(key, result)
            }
        }
        return result
    }

    fun <T : Enum<T>> getEnum(key: String, clazz: KClass<T>): T {
        return getString(key).toEnum(clazz)
    }

    fun setString(key: String, value: String?) {
        LocalConfigProvider.HELPER.putString(context, key, value)
        invalidate(key)
    }

}
