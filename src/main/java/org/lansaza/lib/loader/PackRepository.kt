/*
 * Stores the loader's choices about presets and packs in a preferences DataStore. observe and
 * current turn the stored preferences into a State. get and set work on single keys taken from the
 * companion. The last filter is kept only under its key and is not part of State, so it is read
 * with get.
 */
package org.lansaza.lib.loader

import android.content.Context
import android.net.Uri
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import org.lansaza.lib.DataStoreSettings
import org.lansaza.lib.utils.SingletonHolder

/**
 * The loader's stored choices for presets and packs: the last filter and its config, the recent
 * and pinned preset URIs and whether the pack section is expanded.
 */
class PackRepository private constructor(context: Context) :
    DataStoreSettings(context, "loader_packs") {

    /**
     * The stored values; missing ones read as expanded and empty sets.
     */
    data class State(
        val isExpanded: Boolean = true,
        val recentUris: HashSet<Uri> = hashSetOf(),
        val pinnedUris: HashSet<Uri> = hashSetOf()
    )

    /**
     * A SingletonHolder built from a Context. Its key accessors are what callers pass to get and
     * set.
     */
    companion object : SingletonHolder<PackRepository, Context>(::PackRepository) {
        private val filterName = stringPreferencesKey("last_main_filter")
        /**
         * URIs are kept as string sets, so the recent list keeps no order and no repeats.
         */
        private val recentUris = stringSetPreferencesKey("recent_list")
        private val pinnedUris = stringSetPreferencesKey("fave_list")
        /**
         * When missing, this key reads as expanded (true).
         */
        private val expanded = booleanPreferencesKey("expanded")

        /**
         * set with one of these keys and a null value removes the stored entry.
         */
        fun filterNameKey(): Preferences.Key<String> = filterName
        fun recentUrisKey(): Preferences.Key<Set<String>> = recentUris
        fun pinnedUrisKey(): Preferences.Key<Set<String>> = pinnedUris
        fun expandedKey(): Preferences.Key<Boolean> = expanded
    }

    /**
     * Each stored string goes through Uri.parse, and equal URIs collapse in the hash set. A
     * missing key gives true for expanded and empty sets for the URIs.
     */
    private fun Preferences.toState() = State(
        isExpanded = this[expanded] ?: true,
        recentUris = this[recentUris]?.map { Uri.parse(it) }?.toHashSet() ?: hashSetOf(),
        pinnedUris = this[pinnedUris]?.map { Uri.parse(it) }?.toHashSet() ?: hashSetOf()
    )

    /** Emits the stored state now and after every change. */
    suspend fun observe(): Flow<State> = transformPreferences { it.toState() }

    /** Returns the stored state. */
    suspend fun current(): State = observe().first()

    /** Returns the stored value of [key], null if none. */
    suspend operator fun <T> get(key: Preferences.Key<T>): T? = transformPreferences { it[key] }.first()

    /** Stores [value] under [key]; null removes it. */
    suspend fun <T> set(key: Preferences.Key<T>, value: T?) = setValue(key, value)
}
