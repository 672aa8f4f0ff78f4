/*
 * Wraps one Preferences DataStore, named by the caller, so subclasses can read and write typed
 * keys. transformPreferences maps the store's data stream through a caller's function. getValue
 * takes the first value that the observePreference extension emits for a key. setValue writes
 * through the setPreference extension.
 */
package org.lansaza.lib

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStoreFile
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import org.lansaza.lib.extensions.observePreference
import org.lansaza.lib.extensions.setPreference

abstract class DataStoreSettings(context: Context, dataStoreName: String) {
    /**
     * preferencesDataStoreFile places the backing file under the app's files directory, named from
     * dataStoreName.
     */
    private val dataStore: DataStore<Preferences> = PreferenceDataStoreFactory.create { context.preferencesDataStoreFile(dataStoreName) }

    protected suspend fun <T> transformPreferences(transform: suspend (value: Preferences) -> T): Flow<T> {
        return dataStore.data
            .catch { ex ->
                if (ex is IOException) {
                    Logger.errorWithCause("DataStore", "Unable to read from preferences", ex)
                    emit(emptyPreferences())
                } else {
                    throw ex
                }
            }
            .map { transform(it) }
    }

    suspend fun <T> getValue(key: Preferences.Key<T>): T =
        dataStore.observePreference(key, null).first()

    /**
     * A null value removes the key: DataStore's edit removes a key set to null.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun <T> setValue(key: Preferences.Key<T>, value: T?) {
        // T is erased at runtime, so the unchecked cast passes a null value through unchanged.
        dataStore.setPreference(key, value as T)
    }
}
