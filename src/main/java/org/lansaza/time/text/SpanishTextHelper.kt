/*
 * Spells whole numbers as Spanish words and reads a clock time aloud. numberToText splits a number
 * into millions, thousands and a rest below a thousand; below1000 writes each part from HUNDREDS,
 * TENS and UNITS. timeToText picks the phrase for the minute and names the hours with their
 * article.
 */
package org.lansaza.time.text

import java.time.ZonedDateTime

/**
 * Spanish words for numbers, spoken times and ordinal suffixes.
 */
object SpanishTextHelper {

    /**
     * UNITS reaches 29 because twenty-one to twenty-nine are single words; from thirty TENS and
     * "y" take over.
     */
    private val UNITS = arrayOf(
        "cero", "uno", "dos", "tres", "cuatro", "cinco", "seis", "siete", "ocho", "nueve", "diez",
        "once", "doce", "trece", "catorce", "quince", "dieciséis", "diecisiete", "dieciocho", "diecinueve",
        "veinte", "veintiuno", "veintidós", "veintitrés", "veinticuatro", "veinticinco", "veintiséis",
        "veintisiete", "veintiocho", "veintinueve"
    )
    private val TENS = arrayOf("", "", "", "treinta", "cuarenta", "cincuenta", "sesenta", "setenta", "ochenta", "noventa")
    private val HUNDREDS = arrayOf(
        "", "ciento", "doscientos", "trescientos", "cuatrocientos", "quinientos", "seiscientos",
        "setecientos", "ochocientos", "novecientos"
    )

    /**
     * Returns the number in Spanish words, e.g. 31 gives "treinta y uno".
     */
    fun numberToText(number: Int): String {
        // A negative number is its magnitude after "menos ".
        if (number < 0) return "menos " + numberToText(if (number == Int.MIN_VALUE) Int.MAX_VALUE else -number)
        if (number == 0) return UNITS[0]
        val sb = StringBuilder()
        var rest = number
        if (rest >= 1_000_000) {
            val millions = rest / 1_000_000
            // One million is "un millón"; more use "millones" after the count.
            sb.append(if (millions == 1) "un millón " else below1000(millions) + " millones ")
            rest %= 1_000_000
        }
        if (rest >= 1000) {
            val thousands = rest / 1000
            // Thousands stay a separate word: 1000 gives "mil", 2500 gives "dos mil quinientos".
            sb.append(if (thousands == 1) "mil " else below1000(thousands) + " mil ")
            rest %= 1000
        }
        if (rest > 0) sb.append(below1000(rest))
        return sb.toString().trim()
    }

    private fun below1000(number: Int): String {
        // Exactly one hundred is "cien"; 101 to 199 use "ciento", e.g. 115 gives "ciento quince".
        if (number == 100) return "cien"
        val sb = StringBuilder()
        if (number >= 100) sb.append(HUNDREDS[number / 100]).append(' ')
        val rest = number % 100
        if (rest in 1..29) {
            sb.append(UNITS[rest])
        } else if (rest >= 30) {
            sb.append(TENS[rest / 10])
            // From thirty a unit joins with "y": 45 gives "cuarenta y cinco", 40 just "cuarenta".
            if (rest % 10 > 0) sb.append(" y ").append(UNITS[rest % 10])
        }
        // The trim drops the space left after a bare hundred such as 300, "trescientos".
        return sb.toString().trim()
    }

    /**
     * Returns the time as spoken, e.g. "las tres en punto", "las tres y cuarto", "las cuatro menos diez".
     */
    fun timeToText(date: ZonedDateTime): String {
        val minute = date.minute
        val hour = date.hour % 12
        val next = (hour + 1) % 12
        // Hour 1 is the singular "la una"; hour 0 is named "las doce".
        fun hourName(h: Int) = if (h == 1) "la una" else "las " + numberToText(if (h == 0) 12 else h)
        return when {
            minute == 0 -> hourName(hour) + " en punto"
            minute == 15 -> hourName(hour) + " y cuarto"
            minute == 30 -> hourName(hour) + " y media"
            // A quarter to counts toward the next hour, 3:45 giving "las cuatro menos cuarto";
            // past 30 minutes the same holds, 3:50 giving "las cuatro menos diez".
            minute == 45 -> hourName(next) + " menos cuarto"
            minute < 30 -> hourName(hour) + " y " + numberToText(minute)
            else -> hourName(next) + " menos " + numberToText(60 - minute)
        }
    }

    /**
     * Returns the Spanish ordinal suffix "º".
     */
    fun ordinalSuffix(number: Int): String = "º"
}
