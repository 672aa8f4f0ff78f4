/*
 * Writes whole numbers in kanji and reads clock times with them. numberToText cuts the number into
 * four-digit groups from the right and hands each to below10000, which writes thousands, hundreds,
 * tens and ones; timeToText builds the hour and minute text from numberToText.
 */
package org.lansaza.time.text

import java.time.ZonedDateTime

/**
 * Japanese (kanji) numerals and spoken times.
 */
object JapaneseTextHelper {

    private val DIGITS = arrayOf("〇", "一", "二", "三", "四", "五", "六", "七", "八", "九")
    private val SMALL_UNITS = arrayOf("", "十", "百", "千")
    private val LARGE_UNITS = arrayOf("", "万", "億")

    /**
     * Returns the number in kanji, e.g. 1234 gives "千二百三十四".
     */
    fun numberToText(number: Int): String {
        if (number < 0) return "マイナス" + numberToText(if (number == Int.MIN_VALUE) Int.MAX_VALUE else -number)
        if (number == 0) return DIGITS[0]
        val sb = StringBuilder()
        var rest = number
        var group = 0
        while (rest > 0) {
            val part = rest % 10000
            // Each group goes in front with its unit; an all-zero group is skipped whole, e.g. 100
            // 000 005 gives "一億五".
            if (part > 0) sb.insert(0, below10000(part) + LARGE_UNITS[group])
            rest /= 10000
            group++
        }
        return sb.toString()
    }

    private fun below10000(number: Int): String {
        val sb = StringBuilder()
        for (i in 3 downTo 0) {
            // The digit at place i: for 2305 and i = 2 this is 2305 / 100 % 10 = 3, written 三百.
            val digit = number / Math.pow(10.0, i.toDouble()).toInt() % 10
            if (digit == 0) continue
            // A lone one before ten, hundred and thousand is not written: 十, not 一十.
            if (digit > 1 || i == 0) sb.append(DIGITS[digit])
            sb.append(SMALL_UNITS[i])
        }
        return sb.toString()
    }

    /**
     * Returns the time as spoken, e.g. "三時十五分", "三時半".
     */
    fun timeToText(date: ZonedDateTime): String {
        val hour = date.hour % 12
        val minute = date.minute
        // Hour 0 is named twelve: 0:05 and 12:05 both give 十二時五分.
        val hourText = numberToText(if (hour == 0) 12 else hour) + "時"
        // On the hour only 時 is written; half past is 半, so 3:30 gives 三時半.
        return when (minute) {
            0 -> hourText
            30 -> hourText + "半"
            else -> hourText + numberToText(minute) + "分"
        }
    }
}
