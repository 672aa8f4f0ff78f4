package org.lansaza.app

import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.reflect.KClass
import org.lansaza.config.AppSettings
import org.lansaza.config.LocaleConfig
import org.lansaza.config.WeatherConfig
import org.lansaza.lib.appsettings.data.AppSettingsEntry
import org.lansaza.lib.appsettings.model.AppSettingsAdapter
import org.lansaza.lib.appsettings.viewmodel.BaseSettingsViewModel
import org.lansaza.lib.options.ClockMode
import org.lansaza.lib.options.DayOfWeek
import org.lansaza.lib.options.Language
import org.lansaza.lib.options.MeasureUnit
import org.lansaza.lib.options.TapFeedback
import org.lansaza.lib.options.WeatherSource

/**
 * The app's settings (org.lansaza.APP_SETTINGS): one row for each setting, showing its value;
 * picking another value writes the setting.
 */
class AppSettingsActivity : AppCompatActivity() {

    private val viewModel: BaseSettingsViewModel by viewModels()
    private val adapter = AppSettingsAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.settings_app)
        setContentView(RecyclerView(this).also {
            it.id = R.id.list
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        })
        adapter.changeListener = { entry, value ->
            AppSettings.instance(this).setString(entry.key, value)
            refresh()
        }
        viewModel.entries.observe(this) { adapter.entries = it }
        refresh()
    }

    private fun refresh() = viewModel.updateEntries {
        listOf(
            enumEntry(LocaleConfig.LOCALE_KEY, R.string.settings_language, Language::class),
            enumEntry(LocaleConfig.UNIT_KEY, R.string.settings_unit, MeasureUnit::class),
            enumEntry(LocaleConfig.CLOCK_MODE_KEY, R.string.settings_clock_mode, ClockMode::class),
            enumEntry(LocaleConfig.FIRST_WEEKDAY_KEY, R.string.settings_first_weekday, DayOfWeek::class),
            enumEntry(AppSettings.TAP_FEEDBACK_KEY, R.string.settings_tap_feedback, TapFeedback::class),
            enumEntry(WeatherConfig.WEATHER_PROVIDER_KEY, R.string.settings_weather_provider, WeatherSource::class)
        )
    }

    /** A row that shows the stored constant of the setting and picks another. */
    private fun <T : Enum<T>> enumEntry(key: String, title: Int, type: KClass<T>) =
        AppSettingsEntry.create(key) {
            titleRes = title
            value = AppSettings.instance(this@AppSettingsActivity).getEnum(key, type)
        }
}
