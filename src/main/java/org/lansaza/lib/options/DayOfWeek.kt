package org.lansaza.lib.options

import android.content.Context
import org.joda.time.LocalDate
import org.lansaza.lib.utils.Labeled
import java.util.Calendar

/**
 * The days of the week.
 */
enum class DayOfWeek : Labeled {

    /**
     * Monday.
     */
    MONDAY,

    /**
     * Tuesday.
     */
    TUESDAY,

    /**
     * Wednesday.
     */
    WEDNESDAY,

    /**
     * Thursday.
     */
    THURSDAY,

    /**
     * Friday.
     */
    FRIDAY,

    /**
     * Saturday.
     */
    SATURDAY,

    /**
     * Sunday.
     */
    SUNDAY;

    /**
     * Get this day offset compared to Monday.
     */
    val dayOfWeekOffset: Int
        get() = (7 - ordinal) % 7

    /**
     * Joda weeks run 1 = Monday to 7 = Sunday, so ordinal + 1 matches this enum's order; the text
     * follows the default locale, not the context.
     */
    override fun label(context: Context): String {
        return LocalDate().withDayOfWeek(ordinal + 1).dayOfWeek().asText
    }

    companion object {

        /**
         * Gets the [DayOfWeek] enum value for the index parameter, where index 0 corresponds to [DayOfWeek.MONDAY]
         * and 6 to [DayOfWeek.SUNDAY].
         *
         * @param index from 0 to 6
         * @return the [DayOfWeek] corresponding to index parameter.
         */
        private fun dayAt(index: Int): DayOfWeek {
            // Modulo wraps indices of 7 or more; a negative index would still throw.
            return DayOfWeek.values()[index % 7]
        }

        /**
         * Gets the Calendar start day index.
         *
         * @return an Integer corresponding to the lower day index, 0 for Monday, 6 for Sunday.
         */
        private fun firstDayIndex(): Int {
            // Calendar uses 1 = Sunday to 7 = Saturday; adding 5 mod 7 maps Sunday 1 to 6 and
            // Monday 2 to 0.
            return (Calendar.getInstance().firstDayOfWeek + 5) % 7
        }

        /**
         * Returns the locale's first day of the week, taken from the default Calendar.
         */
        fun startDay(): DayOfWeek {
            return dayAt(firstDayIndex())
        }
    }
}
