/*
 * Spells numbers in French words by splitting them into millions, thousands and a part below a
 * thousand. below1000 and below100 apply the French rules: cent with or without s, "et" in 21 to
 * 71, and the base-twenty forms from 70 to 99.
 */
package org.lansaza.time.text

/**
 * French words for numbers.
 */
object FrenchTextHelper {

    private val UNITS = arrayOf(
        "zéro", "un", "deux", "trois", "quatre", "cinq", "six", "sept", "huit", "neuf", "dix",
        "onze", "douze", "treize", "quatorze", "quinze", "seize", "dix-sept", "dix-huit", "dix-neuf"
    )
    private val TENS = arrayOf("", "", "vingt", "trente", "quarante", "cinquante", "soixante")

    /**
     * Returns the number in French words, e.g. 71 gives "soixante et onze", 80 "quatre-vingts".
     */
    fun numberToText(number: Int): String {
        if (number < 0) return "moins " + numberToText(if (number == Int.MIN_VALUE) Int.MAX_VALUE else -number)
        if (number == 0) return UNITS[0]
        val sb = StringBuilder()
        var rest = number
        if (rest >= 1_000_000) {
            val millions = rest / 1_000_000
            sb.append(below1000(millions)).append(if (millions == 1) " million " else " millions ")
            rest %= 1_000_000
        }
        if (rest >= 1000) {
            val thousands = rest / 1000
            // mille never takes a plural s and has no "un" before it: 1000 is "mille", 2000 is
            // "deux mille".
            sb.append(if (thousands == 1) "mille " else below1000(thousands) + " mille ")
            rest %= 1000
        }
        if (rest > 0) sb.append(below1000(rest))
        return sb.toString().trim()
    }

    private fun below1000(number: Int): String {
        val sb = StringBuilder()
        val hundreds = number / 100
        val rest = number % 100
        if (hundreds > 0) {
            if (hundreds > 1) sb.append(UNITS[hundreds]).append(' ')
            sb.append("cent")
            // cent takes an s only when it is multiplied and ends the group: 200 is "deux cents",
            // 201 is "deux cent un".
            if (hundreds > 1 && rest == 0) sb.append('s')
            if (rest > 0) sb.append(' ')
        }
        if (rest > 0) sb.append(below100(rest))
        return sb.toString()
    }

    private fun below100(number: Int): String {
        if (number < 20) return UNITS[number]
        val tens = number / 10
        val unit = number % 10
        return when {
            tens < 7 -> TENS[tens] + when (unit) {
                0 -> ""
                1 -> " et un"
                else -> "-" + UNITS[unit]
            }
            // 70 to 79 put dix to dix-neuf after soixante: 71 is "soixante et onze", 75 is
            // "soixante-quinze".
            tens == 7 -> "soixante" + (if (unit == 1) " et " else "-") + UNITS[10 + unit]
            // 80 alone keeps the s, and 81 is "quatre-vingt-un". 90 to 99 fall to the last branch,
            // e.g. 91 is "quatre-vingt-onze".
            tens == 8 -> if (unit == 0) "quatre-vingts" else "quatre-vingt-" + UNITS[unit]
            else -> "quatre-vingt-" + UNITS[10 + unit]
        }
    }
}
