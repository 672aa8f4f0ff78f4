/*
 * Reads boolean debug switches from the cached local config. Each switch is stored as a string
 * under its own key and exposed through a read-only property. The single instance comes from the
 * companion, through either get or forContext, and nothing in this class writes the keys.
 */
package org.lansaza.config

import android.content.Context
import org.lansaza.config.provider.CachedLocalConfig
import org.lansaza.lib.utils.LazyWithArg

class DebugFlags private constructor(context: Context) : CachedLocalConfig(context, cacheValues = true) {

    /**
     * No parsed values are held in this class, and every getter rereads its key.
     */
    override fun reload() {}

    val isLowMemory: Boolean
        get() = "true".equals(getString(DEBUG_LOW_MEMORY_KEY), true)

    val isAlwaysIntro: Boolean
        get() = "true".equals(getString(DEBUG_ALWAYS_INTRO_KEY), true)

    val isAlwaysContentProvider: Boolean
        get() = "true".equals(getString(DEBUG_ALWAYS_CONTENT_PROVIDER_KEY), true)

    val isAlwaysForeground: Boolean
        get() = "true".equals(getString(ALWAYS_FOREGROUND_KEY), true)

    val isAlwaysKgeocode: Boolean
        get() = "true".equals(getString(DEBUG_ALWAYS_KGEOCODE_KEY), true)

    val isKeepFilesAfterFlow: Boolean
        get() = "true".equals(getString(DEBUG_KEEP_FILES_AFTER_FLOW_KEY), true)

    val isNoCacheOnPresetLoad: Boolean
        get() = "true".equals(getString(DEBUG_NO_CACHE_ON_PRESET_LOAD_KEY), true)

    companion object : LazyWithArg<DebugFlags, Context>(::DebugFlags) {
        /** Same as [getInstance]: the single instance, created from [context] on the first call. */
        fun forContext(context: Context): DebugFlags = get(context)


        // The getters above read these exact names, so renaming a constant changes which stored
        // value a flag follows.
        const val ALWAYS_FOREGROUND_KEY = "settings_always_foreground"
        const val DEBUG_LOW_MEMORY_KEY = "settings_debug_low_memory"
        const val DEBUG_ALWAYS_KGEOCODE_KEY = "settings_debug_always_kgeocode"
        const val DEBUG_ALWAYS_INTRO_KEY = "settings_debug_always_intro"
        const val DEBUG_NO_CACHE_ON_PRESET_LOAD_KEY = "settings_debug_no_cache_on_preset_load"
        const val DEBUG_ALWAYS_CONTENT_PROVIDER_KEY = "settings_debug_always_content_provider"
        const val DEBUG_KEEP_FILES_AFTER_FLOW_KEY = "settings_debug_keep_files_after_flow"
    }

}
