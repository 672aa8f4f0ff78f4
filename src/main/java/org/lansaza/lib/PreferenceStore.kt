/*
 * Wraps a Preferences DataStore with suspend get and set operators keyed by Preferences.Key. It
 * also gives subclasses a helper that maps the data flow into their own types. Reads and writes go
 * through the observePreference and setPreference extensions.
 */
package org.lansaza.lib

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import org.lansaza.lib.extensions.observePreference
import org.lansaza.lib.extensions.setPreference

abstract class PreferenceStore(private val dataStore: DataStore<Preferences>) {

    suspend operator fun <T> get(key: Preferences.Key<T>): T? {
        // Suspends until the first value for the key is emitted, passing null as the default to
        // observePreference.
        return dataStore.observePreference(key, null).first()
    }

    @Suppress("UNCHECKED_CAST")
    suspend operator fun <T> set(key: Preferences.Key<T>, value: T?) {
        // The unchecked cast lets a null value pass straight through to setPreference.
        dataStore.setPreference(key, value as T)
    }

    protected suspend fun <T> transformData(transformation: suspend (value: Preferences) -> T): Flow<T> {
        return dataStore.data
            .catch { exception ->
                // dataStore.data throws an IOException when an error is encountered when reading data
                if (exception is IOException) {
                    AppLog.warnWithCause("DataStore", "Unable to read from preferences", exception)
                    // A read error becomes one empty Preferences, so the transformation sees
                    // missing keys instead of a failed flow. Non-IO exceptions still reach the
                    // collector.
                    emit(emptyPreferences())
                } else {
                    throw exception
                }
            }
            .map { transformation(it) }
    }
}
