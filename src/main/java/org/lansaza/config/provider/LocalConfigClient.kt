/*
 * Gives subclasses string, boolean and enum access to config values kept by LocalConfigProvider,
 * with an optional in-memory cache. getString answers from the cache when the key is present;
 * otherwise it asks the provider and stores the result. setString writes to the provider and then
 * drops that key from the cache. With caching on, a content observer on the main looper clears the
 * cache and calls onContentChanged on each change to the provider's URI.
 */
package org.lansaza.config.provider

import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import kotlin.reflect.KClass
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.toEnum

/**
 * Config client class
 */
abstract class LocalConfigClient(
    context: Context,
    private val cacheValues: Boolean = true,
) {
    private val appContext: Context = context.applicationContext!!
    /**
     * Every access locks on the map itself, so the observer's clear on the main thread cannot
     * interleave with a lookup or a store.
     */
    private val cache: HashMap<String, String> by lazy { HashMap<String, String>() }

    private val observer: ContentObserver? = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) {
            // Signals subclasses on every change: the cache can be empty while they still hold
            // values derived from it (a local write drops its key before the change arrives).
            if (cacheValues) {
                Logger.debug(logTag, "Config content changed, invalidating cache")
                synchronized(cache) {
                    cache.clear()
                }
            }
            onContentChanged()
        }
    }

    init {
        if (cacheValues) {
            Logger.info(logTag, "Registering observer for config changes")
            // The observer is registered only when caching is on, so a client built with
            // cacheValues false never gets onContentChanged.
            context.contentResolver.registerContentObserver(
                LocalConfigProvider.getContentUri(context),
                true,
                observer!!
            )
        }
    }

    /**
     * A null key clears the whole cache; otherwise only that key is removed.
     */
    private fun invalidateCache(key: String?) {
        if (cacheValues) {
            synchronized(cache) {
                key?.also {
                    cache.remove(key)
                } ?: cache.clear()
            }
        }
    }

    fun getString(key: String, defaultValue: String? = null): String {
        if (cacheValues) {
            synchronized(cache) {
                // Any stored entry ends the lookup, including an empty string, so a later call's
                // defaultValue is ignored until the key is invalidated.
                if (cache.containsKey(key)) return cache[key] ?: ""
            }
        }
        // A null result from the provider becomes an empty string, and that empty string is what
        // gets cached.
        return LocalConfigProvider.getValue(
            appContext,
            key,
            defaultValue
        ).orEmpty().also {
            if (cacheValues) {
                synchronized(cache) {
                    cache[key] = it
                }
            }
        }
    }

    fun setString(key: String, value: String?) {
        LocalConfigProvider.setValue(
            appContext,
            key,
            value
        )
        invalidateCache(key)
    }

    fun getBoolean(key: String): Boolean {
        // The match ignores case, so "TRUE" and "True" both give true; a missing key reads as ""
        // and gives false.
        return getString(key).equals("true", true)
    }

    protected val context: Context
        get() = appContext

    protected abstract fun onContentChanged()

    fun <T : Enum<T>> getEnum(key: String, clazz: KClass<T>): T {
        return getString(key).toEnum(clazz)
    }

    companion object {
        private val logTag = Logger.tagFor(LocalConfigClient::class.java)
    }
}
