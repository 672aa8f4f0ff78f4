package org.lansaza.time.text

import datetime.toZonedDateTime
import java.text.NumberFormat
import java.time.ZonedDateTime
import java.util.Locale
import org.joda.time.DateTime
import org.lansaza.lib.AppLog
import org.lansaza.lib.extensions.logTag

object LocalizedTextFormatter {

    /**
     * Formats the numbers found in the parameter text to a localized text
     *
     * @param numberString number in text format
     * @return localized string of the number
     */
    @JvmStatic
    fun formatNumbers(locale: Locale, numberString: String): String {
        // A lone dot is returned as is because "." cannot be parsed as a double.
        if (numberString.isEmpty() || numberString == ".") {
            return numberString
        }
        var currentNumber = StringBuilder()
        val outString = StringBuilder()
        // A run like "1.2.3" fails to parse; it is logged and copied to the output as is.
        fun appendRun() {
            try {
                val format = NumberFormat.getInstance(locale)
                outString.append(format.format(currentNumber.toString().toDouble()))
            } catch (e: NumberFormatException) {
                AppLog.warn(logTag(this), "Not a number: $currentNumber")
                outString.append(currentNumber.toString())
            }
        }
        for (ch in numberString) {
            if (ch.isDigit() || ch == '.') {
                currentNumber.append(ch)
            } else {
                if (currentNumber.isNotEmpty()) {
                    appendRun()
                    // Reset after each run.
                    currentNumber = StringBuilder()
                }
                outString.append(ch)
            }
        }
        // The trailing run is parsed the same way.
        if (currentNumber.isNotEmpty()) {
            appendRun()
        }
        return outString.toString()
    }

    /**
     * Format a double value to string
     *
     * @param value    the value to format
     * @param decimals number of decimals to show (<=0 keeps the default representation)
     * @return the formatted string
     */
    @JvmStatic
    fun formatDecimal(value: Double, decimals: Int): String {
        // Whole values print without decimals, e.g. 3.0 gives "3"; values beyond the Long range
        // fail this check.
        return if (value.toLong().toDouble() == value) {
            String.format(Locale.getDefault(), "%d", value.toLong())
        } else if (decimals > 0) {
            // This branch uses the default locale implicitly for the decimal separator.
            String.format("%." + decimals + "f", value)
        } else {
            String.format("%s", value)
        }
    }

    /**
     * Get a text version.
     */
    @JvmStatic
    fun numberToText2(locale: String, number: Int): String {
        // Results are trimmed of spaces and control characters that the helpers may leave.
        return when (locale) {
            "de" -> GermanTextHelper.numberToText(number)
            "es" -> SpanishTextHelper.numberToText(number)
            "fr" -> FrenchTextHelper.numberToText(number)
            "it" -> ItalianTextHelper.numberToText(number)
            "ja" -> JapaneseTextHelper.numberToText(number)
            else -> DefaultTextHelper.numberToText(number)
        }.trim { it <= ' ' }
    }

    /**
     * Extracts all the numbers in the string and replace them.
     *
     * @param numberString original text
     * @return the changed text
     */
    @JvmStatic
    fun numbersToText(locale: String, numberString: String): String {
        // Only digits form numbers here, so "1.5" becomes two separate numbers around the dot.
        if (numberString.isEmpty() || numberString == ".") {
            return numberString
        }
        var currentNumber = StringBuilder()
        val outString = StringBuilder()
        for (ch in numberString) {
            if (ch.isDigit()) {
                currentNumber.append(ch)
            } else {
                if (currentNumber.isNotEmpty()) {
                    // Runs longer than Int allows, e.g. "9999999999", are kept as digits.
                    outString.append(currentNumber.toString().toIntOrNull()?.let { numberToText2(locale, it) } ?: currentNumber.toString())
                    currentNumber = StringBuilder()
                }
                outString.append(ch)
            }
        }
        if (currentNumber.isNotEmpty()) {
            outString.append(currentNumber.toString().toIntOrNull()?.let { numberToText2(locale, it) } ?: currentNumber.toString())
        }
        return outString.toString()
    }

    /**
     * Get a text version.
     */
    @JvmStatic
    fun timeToText3(locale: String, date: ZonedDateTime): String {
        // French has no time helper here and falls back to the default one.
        return when (locale) {
            "de" -> GermanTextHelper.timeToText(date)
            "es" -> SpanishTextHelper.timeToText(date)
            "it" -> ItalianTextHelper.timeToText(date)
            "ja" -> JapaneseTextHelper.timeToText(date)
            else -> DefaultTextHelper.timeToText(date)
        }.trim { it <= ' ' }
    }

    /**
     * Get a text version.
     */
    @JvmStatic
    fun timeToText2(locale: String, date: DateTime): String {
        return timeToText3(locale, date.toZonedDateTime())
    }

    /**
     * Get ordinal suffix.
     */
    fun ordinalSuffix2(locale: String, number: Int): String {
        return when (locale) {
            "de" -> GermanTextHelper.ordinalSuffix(number)
            "es" -> SpanishTextHelper.ordinalSuffix(number)
            "it" -> ItalianTextHelper.ordinalSuffix(number)
            else -> DefaultTextHelper.ordinalSuffix(number)
        }.trim { it <= ' ' }
    }
}
