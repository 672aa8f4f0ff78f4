/*
 * Network refresh choices whose period is read from the constant name and whose label is a
 * relative time phrase for the next refresh.
 */
package org.lansaza.lib.options

import android.content.Context
import org.lansaza.config.LocaleConfig
import org.lansaza.lib.utils.Labeled
import org.ocpsoft.prettytime.PrettyTime
import java.util.Date

enum class NetworkRefreshRate : Labeled {
    M120,
    M60,
    M30,
    M240,
    M480;

    // Minutes encoded in the constant name after the leading "M"
    private val intValue: Int
        get() = toString().substring(1).toInt()

    /**
     * For example, M120 gives 120 × 60000 = 7,200,000 ms, and the largest, M480, gives 28,800,000,
     * which fits in Int.
     */
    val refreshInMillis: Int
        get() = intValue * 60000 // Millis in 1 minute

    override fun label(context: Context): String {
        // Formats now plus the period, with now as reference, in the configured locale; on any
        // exception the constant name is shown instead.
        val now = Date()
        val next = Date(now.time + refreshInMillis)
        try {
            return PrettyTime().setReference(now).setLocale(LocaleConfig[context].locale)
                .format(next)
        } catch (e: Exception) {
            return toString()
        }

    }
}
