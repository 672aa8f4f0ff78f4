/*
 * One activity serves three pages, chosen by intent.action. refresh rebuilds the rows for the
 * current action and hands them to BaseSettingsViewModel, whose entries feed the adapter. A
 * changed value goes through the adapter's changeListener into AppSettings and triggers another
 * refresh. The location page also refreshes whenever the weather update status changes, and the
 * provider page whenever the source under validation changes.
 */
package org.lansaza.app

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.reflect.KClass
import org.lansaza.config.AppConstants.IntentActions
import org.lansaza.config.AppSettings
import org.lansaza.config.LocaleConfig
import org.lansaza.config.WeatherConfig
import org.lansaza.lib.appsettings.data.AppSettingsEntry
import org.lansaza.lib.appsettings.data.AppSettingsEntryType
import org.lansaza.lib.appsettings.model.AppSettingsAdapter
import org.lansaza.lib.appsettings.viewmodel.BaseSettingsViewModel
import org.lansaza.lib.appsettings.viewmodel.WeatherProviderSettingsViewModel
import org.lansaza.lib.appsettings.viewmodel.WeatherSettingsViewModel
import org.lansaza.lib.brokers.BrokerManager
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.brokers.LocationBroker
import org.lansaza.lib.extensions.showToast
import org.lansaza.lib.extensions.toLocalizedString
import org.lansaza.lib.options.ClockMode
import org.lansaza.lib.options.DayOfWeek
import org.lansaza.lib.options.Language
import org.lansaza.lib.options.MeasureUnit
import org.lansaza.lib.options.TapFeedback
import org.lansaza.lib.options.WeatherSource

/**
 * The app's settings (org.lansaza.APP_SETTINGS): one row for each setting, showing its value;
 * picking another value writes the setting. Its location and weather provider rows open its pages
 * (org.lansaza.APP_SETTINGS_LOCATION: each location in use with its address and weather update;
 * org.lansaza.APP_SETTINGS_WEATHER_PROVIDER: the providers to pick, a plugin one once its licence
 * is checked).
 */
class AppSettingsActivity : AppCompatActivity() {

    private val viewModel: BaseSettingsViewModel by viewModels()
    private val weatherViewModel: WeatherSettingsViewModel by viewModels()
    private val providerViewModel: WeatherProviderSettingsViewModel by viewModels()
    private val adapter = AppSettingsAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.settings_app)
        setContentView(RecyclerView(this).also {
            it.id = R.id.list
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        })
        // Every row's change is stored as a string under the row's key, then all rows are rebuilt
        // so they show the stored value.
        adapter.changeListener = { entry, value ->
            AppSettings.instance(this).setString(entry.key, value)
            refresh()
        }
        viewModel.entries.observe(this) { adapter.entries = it }
        when (intent.action) {
            IntentActions.actionAppSettingsLocation -> {
                setTitle(R.string.settings_locations)
                // The observer is attached before update starts, so each status that update posts
                // rebuilds the location rows.
                weatherViewModel.status.observe(this) { refresh() }
                weatherViewModel.update(this)
            }
            IntentActions.actionAppSettingsWeatherProvider -> {
                setTitle(R.string.settings_weather_provider)
                providerViewModel.selectedSource.observe(this) { refresh() }
            }
        }
        // Builds the rows once at start; later builds come from the observers and from
        // changeListener.
        refresh()
    }

    /**
     * Any action other than the two page actions, including none, shows the main list.
     */
    private fun refresh() = viewModel.updateEntries {
        when (intent.action) {
            IntentActions.actionAppSettingsLocation -> locationEntries()
            IntentActions.actionAppSettingsWeatherProvider -> providerEntries()
            else -> mainEntries()
        }
    }

    private fun mainEntries() = listOf(
            enumEntry(LocaleConfig.LOCALE_KEY, R.string.settings_language, Language::class),
            enumEntry(LocaleConfig.UNIT_KEY, R.string.settings_unit, MeasureUnit::class),
            enumEntry(LocaleConfig.CLOCK_MODE_KEY, R.string.settings_clock_mode, ClockMode::class),
            enumEntry(LocaleConfig.FIRST_WEEKDAY_KEY, R.string.settings_first_weekday, DayOfWeek::class),
            enumEntry(AppSettings.TAP_FEEDBACK_KEY, R.string.settings_tap_feedback, TapFeedback::class),
            enumEntry(WeatherConfig.WEATHER_PROVIDER_KEY, R.string.settings_weather_provider, WeatherSource::class)
                .apply { clickCallback = { openPage(IntentActions.actionAppSettingsWeatherProvider) } },
            AppSettingsEntry.create(WeatherConfig.LOCATION_KEY) {
                titleRes = R.string.settings_locations
                clickCallback = { openPage(IntentActions.actionAppSettingsLocation) }
            }
        )

    /**
     * setPackage limits the implicit intent to this app, so only its own activity handles the page
     * action.
     */
    private fun openPage(action: String) = startActivity(Intent(action).setPackage(packageName))

    /** A row for each location in use, with the status of its address and weather update. */
    private fun locationEntries(): List<AppSettingsEntry> {
        val broker = BrokerManager.getInstance(this).getBroker(BrokerType.LOCATION) as LocationBroker
        val status = weatherViewModel.status.value
        // There are up to four slots, numbered 0 to 3, and only the enabled ones get a row. With
        // slots 0 and 2 enabled there are two rows, keyed for 0 and 2.
        return (0 until 4).filter { broker.isLocationEnabled(it) }.map { index ->
            val update = status?.takeIf { it.index == index }
            AppSettingsEntry.create(WeatherConfig.getLocationKey(index)) {
                // The title falls back from the update's location text to the stored label, then
                // to the automatic-location string.
                titleString = update?.getLocationText(this@AppSettingsActivity)
                    ?: WeatherConfig.getInstance(this@AppSettingsActivity).getLocation(index).getLabel()
                    ?: getString(R.string.settings_location_automatic)
                // The address text is shown beside the title only when that update failed.
                textSuffix = update?.takeIf { it.hasError() }?.getAddressText(this@AppSettingsActivity)
                isLoading = update?.isPending() == true
            }
        }
    }

    /** The providers as radio buttons, the current one checked, with the plugin's row for a plugin one. */
    private fun providerEntries(): List<AppSettingsEntry> {
        val current = WeatherConfig.getInstance(this).source
        // One radio row per WeatherSource constant, all under the same provider key; the one being
        // validated shows as loading.
        return WeatherSource.values().map { source ->
            AppSettingsEntry.create(WeatherConfig.WEATHER_PROVIDER_KEY) {
                titleString = source.toLocalizedString(this@AppSettingsActivity)
                isRadioButton = true
                isRadioButtonChecked = source == current
                isLoading = source == providerViewModel.selectedSource.value
                clickCallback = { pickSource(source) }
            }
        } + AppSettingsEntry.create(type = AppSettingsEntryType.SETTINGS_WEATHER_PLUGIN) {
            visible = current.requiresPlugin()
        }
    }

    /** Writes the provider; a plugin one only once the plugin reports a valid licence. */
    private fun pickSource(source: WeatherSource) {
        // Sources without a plugin are saved at once, with no check.
        if (!source.requiresPlugin()) {
            WeatherConfig.getInstance(this).setSource(source)
            refresh()
            return
        }
        providerViewModel.validateProvider(this, source) { result ->
            runOnUiThread {
                result.onSuccess { WeatherConfig.getInstance(this).setSource(source) }
                    .onFailure { showToast(it.message.orEmpty()) }
                refresh()
            }
        }
    }

    /** A row that shows the stored constant of the setting and picks another. */
    private fun <T : Enum<T>> enumEntry(key: String, title: Int, type: KClass<T>) =
        AppSettingsEntry.create(key) {
            titleRes = title
            // The value shown is the stored constant, read as an instance of type.
            value = AppSettings.instance(this@AppSettingsActivity).getEnum(key, type)
        }
}
