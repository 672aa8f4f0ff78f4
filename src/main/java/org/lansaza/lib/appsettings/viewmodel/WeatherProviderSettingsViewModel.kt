/*
 * Asks the weather plugin service, on the IO dispatcher, whether it is licensed, and reports the
 * outcome through a callback. selectedSource exposes the source being checked while the check
 * runs, and any thrown exception comes back as a failed Result.
 */
package org.lansaza.lib.appsettings.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.lansaza.lib.options.WeatherSource
import org.lansaza.lib.weather.WeatherPluginServiceClient

class WeatherProviderSettingsViewModel : ViewModel() {
    val selectedSource = MutableLiveData<WeatherSource?>(null)

    fun validateProvider(context: Context, source: WeatherSource, onResult: (Result<Boolean>) -> Unit): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            viewModelScope.launch(Dispatchers.Main) {
                selectedSource.value = source
            }
            val result = try {
                // When isLicensed() returns false, takeIf yields null, the elvis throws
                // SecurityException and the catch wraps it, so a success only ever carries true.
                Result.success(
                    WeatherPluginServiceClient
                        .get(context)
                        .isLicensed()
                        .takeIf { it }
                        ?: throw SecurityException("License invalid or expired")
                )
            } catch (e: Exception) {
                Result.failure(e)
            }
            // The callback runs here on the IO thread, before selectedSource is cleared on Main.
            onResult(result)
            viewModelScope.launch(Dispatchers.Main) {
                selectedSource.value = null
            }
        }
    }
}
