/*
 * Looks up the time zone for a chosen location on the IO dispatcher and reports the outcome on the
 * main thread. While a lookup runs, selectedOption holds that location for observers, and it is
 * reset to null just before the callback fires.
 */
package org.lansaza.lib.appsettings.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.lansaza.lib.appsettings.utils.TimeZoneFinder
import org.lansaza.lib.options.LocationOption

class LocationPickerSettingsViewModel : ViewModel() {
    val selectedOption = MutableLiveData<LocationOption?>(null)

    fun computeTZ(context: Context, option: LocationOption, onResult: (Result<TimeZone>) -> Unit): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            // LiveData.value may only be set on the main thread, so the assignment is posted to
            // Main instead of being made from the IO coroutine.
            viewModelScope.launch(Dispatchers.Main) {
                selectedOption.value = option
            }
            val result = try {
                Result.success(TimeZoneFinder.findTimeZone(context, option.latitude, option.longitude))
            } catch (e: Exception) {
                Result.failure(e)
            }
            // Reset and callback share one Main coroutine, so observers see null before onResult
            // runs on the main thread.
            viewModelScope.launch(Dispatchers.Main) {
                selectedOption.value = null
                onResult(result)
            }
        }
    }
}
