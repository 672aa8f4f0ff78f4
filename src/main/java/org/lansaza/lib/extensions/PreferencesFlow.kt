/*
 * Reads and writes single DataStore preference entries. observePreference wraps the store's data
 * flow: an IOException is logged and replaced by one empty snapshot, so collectors get
 * defaultValue, while other exceptions propagate. Each collection then maps snapshots to the key's
 * value through FilteredCollector. setPreference writes one key inside an edit transaction.
 */
package org.lansaza.lib.extensions

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import org.lansaza.lib.AppLog

fun <T> DataStore<Preferences>.observePreference(key: Preferences.Key<T>, defaultValue: T?): Flow<T> {
    val preferencesFlow = this.data
        .catch { ex ->
            if (ex is IOException) {
                AppLog.warnWithCause("DataStore", "Unable to read from preferences", ex)
                emit(emptyPreferences())
            } else {
                throw ex
            }
        }

    return object : Flow<T> {
        override suspend fun collect(collector: FlowCollector<T>) {
            preferencesFlow.collect(FilteredCollector(collector, key, defaultValue))
        }
    }
}

suspend fun <T> DataStore<Preferences>.setPreference(key: Preferences.Key<T>, value: T) {
    this.edit { data -> data[key] = value }
}
