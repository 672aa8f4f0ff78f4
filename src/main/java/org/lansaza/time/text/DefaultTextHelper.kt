/*
 * Turns numbers and clock times into English words. numberToText splits a number into billions,
 * millions and thousands and spells each group below a thousand with below1000. timeToText uses it
 * for the minute and for the hour on a 12-hour clock, and ordinalSuffix works on its own.
 */
package org.lansaza.time.text

import java.time.ZonedDateTime

/**
 * English words for numbers, spoken times and ordinal suffixes; the fallback for languages that
 * have no helper of their own.
 */
object DefaultTextHelper {

    private val UNITS = arrayOf(
        "zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine", "ten",
        "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen", "seventeen", "eighteen", "nineteen"
    )
    private val TENS = arrayOf("", "", "twenty", "thirty", "forty", "fifty", "sixty", "seventy", "eighty", "ninety")
    private val SCALES = arrayOf(1_000_000_000 to "billion", 1_000_000 to "million", 1_000 to "thousand")

    /**
     * Returns the number in English words, e.g. 121 gives "one hundred twenty one".
     */
    fun numberToText(number: Int): String {
        if (number < 0) return "minus " + numberToText(if (number == Int.MIN_VALUE) Int.MAX_VALUE else -number)
        if (number == 0) return UNITS[0]
        val sb = StringBuilder()
        var rest = number
        // E.g. 1234567: "one million", then the rest 234567 gives "two hundred thirty four
        // thousand", then 567 gives "five hundred sixty seven". No "and" is inserted.
        for ((scale, name) in SCALES) {
            if (rest >= scale) {
                sb.append(below1000(rest / scale)).append(' ').append(name).append(' ')
                rest %= scale
            }
        }
        if (rest > 0) sb.append(below1000(rest))
        // trim removes the space left after a scale name when nothing follows, as for 2000.
        return sb.toString().trim()
    }

    private fun below1000(number: Int): String {
        val sb = StringBuilder()
        if (number >= 100) {
            sb.append(UNITS[number / 100]).append(" hundred ")
        }
        val rest = number % 100
        // 1 to 19 have words of their own, and 0 adds nothing, so 300 is just "three hundred".
        if (rest in 1..19) {
            sb.append(UNITS[rest])
        } else if (rest >= 20) {
            sb.append(TENS[rest / 10])
            if (rest % 10 > 0) sb.append(' ').append(UNITS[rest % 10])
        }
        return sb.toString().trim()
    }

    /**
     * Returns the time as spoken, e.g. "three o'clock", "quarter past three", "twenty to four".
     */
    fun timeToText(date: ZonedDateTime): String {
        val minute = date.minute
        // hour % 12 maps both 0 and 12 to 0, which hourName says as twelve; next wraps 11 to 0 in
        // the same way.
        val hour = date.hour % 12
        val next = (hour + 1) % 12
        fun hourName(h: Int) = numberToText(if (h == 0) 12 else h)
        return when {
            minute == 0 -> hourName(hour) + " o'clock"
            minute == 15 -> "quarter past " + hourName(hour)
            minute == 30 -> "half past " + hourName(hour)
            minute == 45 -> "quarter to " + hourName(next)
            // After the half hour the minutes count down to the next hour, e.g. 3:40 gives "twenty
            // to four".
            minute < 30 -> numberToText(minute) + " past " + hourName(hour)
            else -> numberToText(60 - minute) + " to " + hourName(next)
        }
    }

    /**
     * Returns the English ordinal suffix of the number: "st", "nd", "rd" or "th".
     */
    fun ordinalSuffix(number: Int): String {
        val n = Math.abs(number)
        // 11 to 13 take "th" in every hundred, so 112 gives "th" but 122 gives "nd".
        if (n % 100 in 11..13) return "th"
        return when (n % 10) {
            1 -> "st"
            2 -> "nd"
            3 -> "rd"
            else -> "th"
        }
    }
}
