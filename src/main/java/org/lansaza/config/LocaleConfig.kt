/*
 * Reads the language, unit system, clock mode and first weekday settings and resolves each into a
 * usable value. Empty, "auto" or unrecognized stored values fall back to system or country-based
 * defaults. Each resolved value is cached in a nullable field and cleared in onContentChanged, so
 * the next read recomputes it from storage. applyLocale pushes the resolved locale into a
 * Context's resource configuration and returns it.
 */
package org.lansaza.config

import android.content.Context
import android.os.Build
import android.os.LocaleList
import android.text.format.DateFormat
import java.util.Locale
import org.lansaza.config.provider.LocalConfigClient
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.options.ClockMode
import org.lansaza.lib.options.DayOfWeek
import org.lansaza.lib.options.Language
import org.lansaza.lib.options.MeasureUnit
import org.lansaza.lib.utils.SingletonHolder

/**
 * Locale repository
 *
 */
class LocaleConfig private constructor(c: Context) : LocalConfigClient(c, true) {

    /**
     * Instances come from this companion because the constructor is private.
     */
    companion object : SingletonHolder<LocaleConfig, Context>(::LocaleConfig) {
        const val LOCALE_KEY = "settings_locale"
        const val UNIT_KEY = "settings_unit"
        const val CLOCK_MODE_KEY = "settings_clockmode"
        const val FIRST_WEEKDAY_KEY = "settings_first_weekday"
    }

    private var localeCache: Locale? = null
    private var metricCache: Boolean? = null
    private var clock24Cache: Boolean? = null
    private var firstWeekdayCache: Int? = null

    /**
     * Evaluated once when the instance is built; onContentChanged clears the caches but leaves
     * this value as it is.
     */
    val unitCode: String = if (isMetricUnits) "C" else "F"

    override fun onContentChanged() {
        localeCache = null
        metricCache = null
        clock24Cache = null
        firstWeekdayCache = null
    }

    val firstWeekdayOffset: Int
        get() {
            if (firstWeekdayCache == null) {
                val firstWeekday = getString(FIRST_WEEKDAY_KEY, "")
                // An empty or unknown day name makes valueOf throw, so the offset of
                // DayOfWeek.startDay() is used instead.
                firstWeekdayCache = try {
                    DayOfWeek.valueOf(firstWeekday).dayOfWeekOffset
                } catch (e: Exception) {
                    DayOfWeek.startDay().dayOfWeekOffset
                }
            }
            return firstWeekdayCache ?: DayOfWeek.startDay().dayOfWeekOffset
        }

    val locale: Locale
        get() {
            if (localeCache == null) {
                val lang = getString(LOCALE_KEY, "")
                // An empty or unknown language name throws IllegalArgumentException and falls back
                // to the default Locale.
                localeCache = try {
                    Language.valueOf(lang).locale
                } catch (e: IllegalArgumentException) {
                    Locale.getDefault()
                }
            }
            return localeCache ?: Locale.getDefault()
        }

    val isClock24Hour: Boolean
        get() {
            if (clock24Cache == null) {
                val is24HFlag = getString(CLOCK_MODE_KEY, "")
                clock24Cache =
                    if (is24HFlag.isEmpty() || ClockMode.AUTO.toString().equals(is24HFlag, true)) {
                        DateFormat.is24HourFormat(context)
                    } else {
                        ClockMode.H24.toString() == is24HFlag
                    }
            }
            return clock24Cache == true
        }

    val isMetricUnits: Boolean
        get() {
            if (metricCache == null) {
                val metricFlag = getString(UNIT_KEY, "")
                metricCache =
                    if (metricFlag.isEmpty() || MeasureUnit.AUTO.toString().equals(metricFlag, true)) {
                        // Auto detect metric, these countries use imperial units
                        val countryCode = locale.country
                        // Auto detection depends on the resolved locale: a country of "US" gives
                        // imperial units, while "DE" gives metric.
                        !arrayOf("US", "BZ", "PR", "BM", "PW", "GU", "VI")
                            .any { it.equals(countryCode, true) }
                    } else {
                        // An explicit value means metric only when it equals METRIC exactly.
                        MeasureUnit.METRIC.toString() == metricFlag
                    }
            }
            return metricCache == true
        }

    val languageCode: String
        get() = locale.language

    fun applyLocale(context: Context): Locale {
        val res = context.resources
        val config = res?.configuration
        // From Android N on, only the first locale in the list is compared, and the configuration
        // is updated only when it differs.
        if (config != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val locales = config.locales
            if (locales.size() == 0 || locales[0] != locale) {
                Logger.info(logTag(), "Setting language to: ${locale.language}")
                // The system default is added as a second entry when it differs, giving resource
                // lookup a fallback language.
                val localeList =
                    if (locale != Locale.getDefault()) LocaleList(
                        locale,
                        Locale.getDefault()
                    ) else LocaleList((locale))
                config.setLocales(localeList)
                // Layout direction follows the locale, so right-to-left languages also flip the
                // layout.
                config.setLayoutDirection(locale)
                res.updateConfiguration(config, res.displayMetrics)
            }
        } else if (config != null && locale != config.locale) {
            Logger.info(logTag(), "Setting language to: ${locale.language}")
            config.locale = locale
            res.updateConfiguration(config, res.displayMetrics)
        }
        return locale
    }
}
