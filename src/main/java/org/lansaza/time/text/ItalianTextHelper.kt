/*
 * Spells whole numbers as Italian words and reads a clock time aloud. numberToText splits a number
 * into millions, thousands and a rest below a thousand, and below1000 writes each part from UNITS
 * and TENS. timeToText picks the phrase for the minute and names the hours with their article
 * through numberToText.
 */
package org.lansaza.time.text

import java.time.ZonedDateTime

/**
 * Italian words for numbers, spoken times and ordinal suffixes.
 */
object ItalianTextHelper {

    private val UNITS = arrayOf(
        "zero", "uno", "due", "tre", "quattro", "cinque", "sei", "sette", "otto", "nove", "dieci",
        "undici", "dodici", "tredici", "quattordici", "quindici", "sedici", "diciassette", "diciotto", "diciannove"
    )
    private val TENS = arrayOf("", "", "venti", "trenta", "quaranta", "cinquanta", "sessanta", "settanta", "ottanta", "novanta")

    /**
     * Returns the number in Italian words, e.g. 21 gives "ventuno".
     */
    fun numberToText(number: Int): String {
        // A negative number is its magnitude after "meno ", e.g. -5 gives "meno cinque".
        if (number < 0) return "meno " + numberToText(if (number == Int.MIN_VALUE) Int.MAX_VALUE else -number)
        if (number == 0) return UNITS[0]
        val sb = StringBuilder()
        var rest = number
        if (rest >= 1_000_000) {
            val millions = rest / 1_000_000
            // One million is "un milione"; more take the plural after the count, e.g. 2 000 000
            // gives "due milioni".
            sb.append(if (millions == 1) "un milione " else below1000(millions) + " milioni ")
            rest %= 1_000_000
        }
        if (rest >= 1000) {
            val thousands = rest / 1000
            // One thousand is "mille"; more join the count to "mila" as one word, e.g. 3000 gives
            // "tremila".
            sb.append(if (thousands == 1) "mille" else below1000(thousands) + "mila")
            rest %= 1000
        }
        if (rest > 0) sb.append(below1000(rest))
        return sb.toString().trim()
    }

    private fun below1000(number: Int): String {
        val sb = StringBuilder()
        if (number >= 100) {
            val hundreds = number / 100
            // One hundred is plain "cento" with no count before it; 200 gives "duecento".
            sb.append(if (hundreds == 1) "" else UNITS[hundreds]).append("cento")
        }
        val rest = number % 100
        if (rest in 1..19) {
            sb.append(UNITS[rest])
        } else if (rest >= 20) {
            val unit = rest % 10
            val tens = TENS[rest / 10]
            // The tens lose their last vowel before "uno" and "otto": ventuno, trentotto.
            sb.append(if (unit == 1 || unit == 8) tens.dropLast(1) else tens)
            // A three after the tens takes the accent: 23 gives "ventitré".
            if (unit > 0) sb.append(if (unit == 3) "tré" else UNITS[unit])
        }
        return sb.toString()
    }

    /**
     * Returns the time as spoken, e.g. "le tre", "le tre e un quarto", "le quattro meno dieci".
     */
    fun timeToText(date: ZonedDateTime): String {
        val minute = date.minute
        val hour = date.hour % 12
        val next = (hour + 1) % 12
        // Hour 1 takes the singular "l'una"; hour 0 is named as twelve, "le dodici".
        fun hourName(h: Int) = if (h == 1) "l'una" else "le " + numberToText(if (h == 0) 12 else h)
        return when {
            minute == 0 -> hourName(hour)
            minute == 15 -> hourName(hour) + " e un quarto"
            // Half past keeps the current hour: 3:30 gives "le tre e mezza".
            minute == 30 -> hourName(hour) + " e mezza"
            minute == 45 -> hourName(next) + " meno un quarto"
            // Up to 29 minutes are added to the hour; past 30 they count down to the next hour,
            // e.g. 3:50 gives "le quattro meno dieci".
            minute < 30 -> hourName(hour) + " e " + numberToText(minute)
            else -> hourName(next) + " meno " + numberToText(60 - minute)
        }
    }

    /**
     * Returns the Italian ordinal suffix "°".
     */
    fun ordinalSuffix(number: Int): String = "°"
}
