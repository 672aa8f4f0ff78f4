package org.lansaza.lib.appsettings.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.ensureActive
import org.lansaza.config.LocaleConfig
import org.lansaza.config.WeatherConfig
import org.lansaza.lib.brokers.BrokerManager
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.brokers.LocationBroker
import org.lansaza.lib.extensions.toSearchText
import org.lansaza.lib.location.AddressData
import org.lansaza.lib.options.LocationOption
import resources.common.R

@Suppress("MemberVisibilityCanBePrivate")
class WeatherSettingsViewModel : ViewModel() {
    /**
     * Stays null until the first location posts a status.
     */
    val status = MutableLiveData<UpdateStatus?>(null)
    private var job: Job? = null

    /**
     * Start the update procedure for all active locations
     *
     * @param context Context to use
     */
    fun update(context: Context) {
        // Cancel any earlier run so two loops never post statuses for the same locations at once.
        // Cancellation is cooperative, so the old run stops only at its next suspension point.
        if (job?.isActive == true) {
            job?.cancel()
        }
        // Runs on Default because the broker requests below block while the update is in progress.
        job = viewModelScope.launch(Dispatchers.Default) {
            val cfg = WeatherConfig.getInstance(context)
            if (cfg.source.requiresPlugin()) {
                locationBroker(context).preparePlugin()
            }

            // Start update for each active location, one a time
            (0 until 4)
                .filter { locationBroker(context).isLocationEnabled(it) }
                .forEach { i ->
                    ensureActive()
                    val pendingStatus = UpdateStatus(i, cfg.getLocation(i), true)
                    postStatus(pendingStatus)
                    // Keeps the pending status visible for about a second before the result
                    // replaces it. The wait suspends, so cancelling the job cuts it short.
                    delay(1000)
                    val addressStatus = pendingStatus.copy(
                        addressUpdateResult = resolveAddress(context, i)
                    )
                    ensureActive()
                    postStatus(addressStatus)
                    // The first failed location ends the whole run, so later enabled locations are
                    // not updated and the last posted status stays on the failure.
                    if (addressStatus.hasError()) {
                        return@launch
                    }
                    val weatherStatus = addressStatus.copy(
                        weatherUpdateResult = resolveWeather(context, i)
                    )
                    ensureActive()
                    postStatus(weatherStatus)
                    // Same rule as for the address: a weather failure stops all remaining
                    // locations.
                    if (weatherStatus.hasError()) {
                        return@launch
                    }
                }
        }
    }

    /**
     * Retrieve new address for the given location [index]
     *
     * @param context Context to use
     * @param index Location index
     * @return UpdateResult
     */
    private fun resolveAddress(context: Context, index: Int): UpdateResult {
        // A non-null text from the update request is taken as the failure message. Null means
        // success, and the freshly stored address is read back for display.
        return locationBroker(context).requestUpdate(index).toSearchText()?.let {
            UpdateResult(false, it)
        } ?: run {
            val data: AddressData = locationBroker(context).loadAt(index).getAddress()
            UpdateResult(true, "${data.getLocality()} (${data.getCountry()})")
        }
    }

    /**
     * Retrieve new weather for the given location [index]
     *
     * @param context Context to use
     * @param index Location index
     * @return UpdateResult
     */
    private fun resolveWeather(context: Context, index: Int): UpdateResult {
        return locationBroker(context).requestUpdateWeather(index).toSearchText()?.let {
            UpdateResult(false, it)
        } ?: run {
            val condition = locationBroker(context).loadAt(index).getWeather().current
            val tempUnit = LocaleConfig.getInstance(context).unitCode
            // If there is no current condition, both parts are rendered as the text "null".
            UpdateResult(true, "${condition?.condition}, ${condition?.temperature}$tempUnit\u00b0")
        }
    }

    /**
     * @return The current [LocationBroker] associated with the given [context]
     */
    private fun locationBroker(context: Context): LocationBroker {
        return BrokerManager.getInstance(context)
            .getBroker(BrokerType.LOCATION) as LocationBroker
    }

    /**
     * Publish a new [updateStatus]
     */
    private fun postStatus(updateStatus: UpdateStatus) {
        // LiveData.value may only be set on the main thread, so each status is handed to Main. The
        // statuses are queued there in the order they were posted.
        viewModelScope.launch(Dispatchers.Main) {
            status.value = updateStatus
        }
    }

    companion object {

        /**
         * Class representing a successful or failed update
         */
        data class UpdateResult(
            val success: Boolean,
            val message: String? = null
        )

        /**
         * Class representing the current update status for the given [index] location [locationOption]
         */
        data class UpdateStatus(
            val index: Int,
            val locationOption: LocationOption,
            val active: Boolean,
            val addressUpdateResult: UpdateResult? = null,
            val weatherUpdateResult: UpdateResult? = null
        ) {

            /**
             * @return True if no result failed and at least one result is still missing
             */
            fun isPending(): Boolean {
                // For example, an address success with no weather result yet is pending. An
                // address failure is not pending, because an error takes precedence.
                return !hasError() && (addressUpdateResult == null || weatherUpdateResult == null)
            }

            /**
             * @return True if at least one result is not successful
             */
            fun hasError(): Boolean {
                // A missing result does not count as an error. Only an explicit success == false
                // does.
                return addressUpdateResult?.success == false ||
                        weatherUpdateResult?.success == false
            }

            /**
             * @return True if the location index is not above 3
             */
            fun isValidIndex(): Boolean {
                // Any negative index also passes this check.
                return 3 >= index
            }

            /**
             * @return The message of the first failed result, or a generic error text
             */
            fun getAddressText(context: Context): String {
                // An address failure is reported before a weather failure. The generic error text
                // is used only when the failing result has no message.
                return addressUpdateResult?.takeIf { !it.success }?.message?.toSearchText()
                    ?: weatherUpdateResult?.takeIf { !it.success }?.message?.toSearchText()
                    ?: context.getString(R.string.error)
            }

            /**
             * @return The location description text
             */
            fun getLocationText(context: Context): String {
                // Takes the first available message whether or not that result succeeded.
                // Otherwise it falls back to the option label, then to the automatic-location
                // text.
                return addressUpdateResult?.message?.toSearchText()
                    ?: weatherUpdateResult?.message?.toSearchText()
                    ?: locationOption.getLabel()
                    ?: context.getString(R.string.settings_location_automatic)
            }
        }
    }
}
