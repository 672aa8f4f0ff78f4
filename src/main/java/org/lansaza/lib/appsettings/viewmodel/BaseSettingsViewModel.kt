/*
 * Runs suspend work on the IO dispatcher in viewModelScope and delivers results on the main
 * thread: asyncTask hands a Result to a callback, while updateEntries publishes only visible
 * entries to entries and logs failures.
 */
package org.lansaza.lib.appsettings.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.lansaza.lib.Logger
import org.lansaza.lib.appsettings.data.AppSettingsEntry
import org.lansaza.lib.extensions.logTag

class BaseSettingsViewModel : ViewModel() {

    val entries: MutableLiveData<List<AppSettingsEntry>> = MutableLiveData(emptyList())

    fun <T> asyncTask(
        longCall: suspend () -> T,
        resultCall: (Result<T>) -> Unit
    ): Job = viewModelScope
        .launch(Dispatchers.IO) {
            // Catching here turns a thrown exception into Result.failure, so it reaches the
            // main-thread handler instead of ending the IO coroutine.
            val result = try {
                Result.success(longCall())
            } catch (ex: Exception) {
                Result.failure(ex)
            }
            launch(Dispatchers.Main) {
                resultCall(result)
            }
        }

    fun updateEntries(entriesProvider: suspend () -> List<AppSettingsEntry>) =
        viewModelScope.launch(Dispatchers.IO) {
            val result = try {
                // Entries whose visible is false are dropped before publishing.
                Result.success(entriesProvider().filter { it.visible })
            } catch (ex: Exception) {
                Result.failure(ex)
            }
            // Setting LiveData.value must happen on the main thread, hence this child launch on
            // Main.
            launch(Dispatchers.Main) {
                result
                    .onSuccess { entries.value = it }
                    .onFailure { Logger.errorWithCause(logTag(), "Unable to refresh entries", it) }
            }
        }

}
