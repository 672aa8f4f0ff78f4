/*
 * Converts whole numbers to Roman numerals by greedy subtraction, and rewrites each number inside
 * a text the same way.
 */
package org.lansaza.time.text

/**
 * Roman numerals.
 */
object RomanNumerals {

    private val VALUES = intArrayOf(1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1)
    private val SYMBOLS = arrayOf("M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I")

    /**
     * Returns the number in Roman numerals, e.g. 2024 gives "MMXXIV"; numbers below 1 or above
     * 3999 have none and are returned as digits.
     */
    @JvmStatic
    fun toRoman(number: Int): String {
        if (number < 1 || number > 3999) return number.toString()
        val sb = StringBuilder()
        var rest = number
        // VALUES and SYMBOLS pair by index, largest first, with the subtractive pairs included, so
        // taking each value while it fits gives the right form: 1994 takes M, CM, XC, IV.
        for (i in VALUES.indices) {
            while (rest >= VALUES[i]) {
                sb.append(SYMBOLS[i])
                rest -= VALUES[i]
            }
        }
        return sb.toString()
    }

    /**
     * Replaces every run of digits in the text by its Roman numeral, e.g. "Chapter 12" gives
     * "Chapter XII".
     */
    @JvmStatic
    fun replaceDigitsWithRoman(text: String): String {
        // A digit run too long for an Int stays as written; 0 comes back as "0" from toRoman, and
        // leading zeros drop, "007" giving "VII".
        return Regex("\\d+").replace(text) { match ->
            match.value.toIntOrNull()?.let { toRoman(it) } ?: match.value
        }
    }
}
