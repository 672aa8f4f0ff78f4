/*
 * Resolves language, measurement units, clock format and first weekday from stored strings,
 * falling back to system defaults when a value is empty, AUTO or unknown. Each result is cached in
 * a nullable field on first read and reused until reload clears all four caches, so a changed
 * setting takes effect only after reload. isMetric and temperatureUnit depend on the resolved
 * locale, and applyLocale pushes that locale into a context's resource configuration.
 */
package org.lansaza.config

import android.content.Context
import android.os.LocaleList
import android.text.format.DateFormat
import java.util.Locale
import org.lansaza.config.provider.CachedLocalConfig
import org.lansaza.lib.AppLog
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.options.ClockMode
import org.lansaza.lib.options.DayOfWeek
import org.lansaza.lib.options.Language
import org.lansaza.lib.options.MeasureUnit
import org.lansaza.lib.utils.LazyWithArg

class LocaleSettings private constructor(c: Context) : CachedLocalConfig(c, true) {

    val locale: Locale
        get() {
            // An empty or unrecognised stored name makes valueOf throw, which falls back to the
            // default locale; that fallback is cached too.
            if (localeCache == null) {
                localeCache = try {
                    Language.valueOf(getString(LOCALE_KEY, "")).locale
                } catch (e: IllegalArgumentException) {
                    Locale.getDefault()
                }
            }
            return localeCache ?: Locale.getDefault()
        }

    val languageCode: String
        get() {
            return locale.language
        }

    val temperatureUnit: String
        get() = if (isMetric()) "C" else "F"

    val is24HourClock: Boolean
        get() {
            if (clock24Cache == null) {
                val value = getString(CLOCK_MODE_KEY, "")
                // Empty or AUTO, in any case, defers to the system 24-hour setting. Otherwise only
                // the exact H24 name gives true, so any other text means 12-hour.
                clock24Cache = if (value.isEmpty() || value.equals(
                        ClockMode.AUTO.toString(),
                        true
                    )
                ) {
                    DateFormat.is24HourFormat(context)
                } else {
                    value == ClockMode.H24.toString()
                }
            }
            return clock24Cache ?: false
        }

    private var localeCache: Locale? = null
    private var metricCache: Boolean? = null
    private var clock24Cache: Boolean? = null
    private var firstWeekdayCache: Int? = null

    val firstWeekday: Int
        get() {
            if (firstWeekdayCache == null) {
                val value = getString(
                    FIRST_WEEKDAY_KEY,
                    ""
                )
                // Any failure, including an empty stored value, uses the start day from DayOfWeek.
                try {
                    firstWeekdayCache = DayOfWeek.valueOf(value).dayOfWeekOffset
                } catch (e: Exception) {
                    firstWeekdayCache = DayOfWeek.startDay().dayOfWeekOffset
                }
            }
            return when (firstWeekdayCache != null) {
                true -> firstWeekdayCache!!
                false -> DayOfWeek.startDay().dayOfWeekOffset
            }
        }

    fun isMetric(): Boolean {
        if (metricCache == null) {
            val value = getString(UNIT_KEY, "")
            // In auto mode the locale's country decides: metric unless it is one of the listed
            // countries, so a locale with no country counts as metric. Otherwise only the exact
            // METRIC name means metric.
            metricCache = if (value.isEmpty() || value.equals(MeasureUnit.AUTO.toString(), true)) {
                // auto
                val imperialCountries = listOf("US", "BZ", "PR", "BM", "PW", "GU", "VI")
                val current = locale.country
                imperialCountries.none { countryCode ->
                    countryCode.equals(current, true)
                }
            } else {
                value == MeasureUnit.METRIC.toString()
            }
        }
        return metricCache ?: false
    }

    fun applyLocale(context: Context): Locale {
        val systemLocale = Locale.getDefault()
        with(context.resources) {
            val configuration = this?.configuration
            if (configuration != null) {
                val configLocales = configuration.locales
                // Updates only when the configuration has no locales or its first one differs. The
                // system locale is listed as a fallback when it differs from the chosen one, and
                // layout direction follows the chosen locale.
                if (configLocales.size() == 0 || configLocales[0] != locale) {
                    AppLog.info(logTag(), "Setting language to: " + locale.language)
                    configuration.setLocales(
                        if (locale != systemLocale) LocaleList(locale, systemLocale) else LocaleList(
                            locale
                        )
                    )
                    configuration.setLayoutDirection(locale)
                    updateConfiguration(configuration, displayMetrics)
                }
            } else if (configuration != null && locale != configuration.locale) {
                AppLog.info(logTag(), "Setting language to: " + locale.language)
                configuration.locale = locale
                updateConfiguration(configuration, displayMetrics)
            }
        }
        return locale
    }

    /**
     * Clears every cache so the next read re-parses the stored strings.
     */
    override fun reload() {
        this.localeCache = null
        this.metricCache = null
        this.clock24Cache = null
        this.firstWeekdayCache = null
    }

    companion object : LazyWithArg<LocaleSettings, Context>(::LocaleSettings) {
        const val LOCALE_KEY = "settings_locale"
        const val UNIT_KEY = "settings_unit"
        const val CLOCK_MODE_KEY = "settings_clockmode"
        const val FIRST_WEEKDAY_KEY = "settings_first_weekday"
    }
}
