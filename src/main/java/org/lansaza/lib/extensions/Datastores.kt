/*
 * Typed helpers over a preferences DataStore: getValueFlow maps the store's data stream to one
 * key's value or a default, and setValue writes one key in an edit transaction.
 */
package org.lansaza.lib.extensions

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import org.lansaza.lib.Logger

inline fun <reified T> DataStore<Preferences>.getValueFlow(
    key: Preferences.Key<T>,
    defaultValue: T?
): Flow<T?> {
    return data
        .catch { exception ->
            if (exception is IOException) {
                Logger.errorWithCause("DataStore", "Unable to read from preferences", exception)
                // An I/O failure is logged and replaced by empty preferences, so collectors get
                // the default instead of an error; other exceptions propagate.
                emit(emptyPreferences())
            } else {
                throw exception
            }
        }
        .map { preferences ->
            preferences[key] ?: defaultValue
        }
}


suspend inline fun <reified T> DataStore<Preferences>.setValue(key: Preferences.Key<T>, value: T) {
    edit { preferences ->
        preferences[key] = value
    }
}
