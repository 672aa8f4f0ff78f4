/*
 * Spells whole numbers as German words and reads a clock time aloud. numberToText splits a number
 * into millions, thousands and a rest below a thousand, and below1000 writes each part from the
 * UNITS and TENS tables. timeToText picks a full-hour, quarter, half or minute phrase and names
 * the hours through numberToText.
 */
package org.lansaza.time.text

import java.time.ZonedDateTime

/**
 * German words for numbers, spoken times and ordinal suffixes.
 */
object GermanTextHelper {

    private val UNITS = arrayOf(
        "null", "eins", "zwei", "drei", "vier", "fünf", "sechs", "sieben", "acht", "neun", "zehn",
        "elf", "zwölf", "dreizehn", "vierzehn", "fünfzehn", "sechzehn", "siebzehn", "achtzehn", "neunzehn"
    )
    private val TENS = arrayOf("", "", "zwanzig", "dreißig", "vierzig", "fünfzig", "sechzig", "siebzig", "achtzig", "neunzig")

    /**
     * Returns the number in German words, e.g. 21 gives "einundzwanzig".
     */
    fun numberToText(number: Int): String {
        // A negative number is its magnitude after "minus ", e.g. -21 gives "minus einundzwanzig".
        if (number < 0) return "minus " + numberToText(if (number == Int.MIN_VALUE) Int.MAX_VALUE else -number)
        if (number == 0) return UNITS[0]
        val sb = StringBuilder()
        var rest = number
        if (rest >= 1_000_000) {
            val millions = rest / 1_000_000
            // A single million takes "eine" and the singular; more take the plural, e.g. 3 000 000
            // gives "drei Millionen". The trailing space is trimmed when nothing follows.
            sb.append(if (millions == 1) "eine Million " else below1000(millions) + " Millionen ")
            rest %= 1_000_000
        }
        if (rest >= 1000) {
            val thousands = rest / 1000
            // Thousands run on as one word: 21 000 gives "einundzwanzigtausend" and 1000 gives
            // "eintausend".
            sb.append(if (thousands == 1) "ein" else below1000(thousands)).append("tausend")
            rest %= 1000
        }
        if (rest > 0) sb.append(below1000(rest))
        return sb.toString().trim()
    }

    private fun below1000(number: Int): String {
        val sb = StringBuilder()
        if (number >= 100) {
            val hundreds = number / 100
            sb.append(if (hundreds == 1) "ein" else UNITS[hundreds]).append("hundert")
        }
        val rest = number % 100
        // A rest of 0 adds nothing, so 300 gives "dreihundert".
        if (rest in 1..19) {
            sb.append(UNITS[rest])
        } else if (rest >= 20) {
            val unit = rest % 10
            // The unit comes before the tens, joined by "und", and one shortens to "ein": 21 gives
            // "einundzwanzig".
            if (unit > 0) sb.append(if (unit == 1) "ein" else UNITS[unit]).append("und")
            sb.append(TENS[rest / 10])
        }
        return sb.toString()
    }

    /**
     * Returns the time as spoken, e.g. "drei Uhr", "Viertel nach drei", "halb vier", "zehn vor vier".
     */
    fun timeToText(date: ZonedDateTime): String {
        val minute = date.minute
        // Twelve-hour clock: 15:40 gives hour 3 and next 4, and 23:40 gives next 0, which hourName
        // calls "zwölf".
        val hour = date.hour % 12
        val next = (hour + 1) % 12
        fun hourName(h: Int) = if (h == 0) "zwölf" else if (h == 1) "eins" else numberToText(h)
        return when {
            // On the full hour one is "ein Uhr", not "eins Uhr".
            minute == 0 -> (if (hour == 1) "ein" else hourName(hour)) + " Uhr"
            minute == 15 -> "Viertel nach " + hourName(hour)
            // Half counts toward the next hour: 3:30 gives "halb vier".
            minute == 30 -> "halb " + hourName(next)
            minute == 45 -> "Viertel vor " + hourName(next)
            minute < 30 -> numberToText(minute) + " nach " + hourName(hour)
            else -> numberToText(60 - minute) + " vor " + hourName(next)
        }
    }

    /**
     * Returns the German ordinal suffix, a dot for every number.
     */
    fun ordinalSuffix(number: Int): String = "."
}
