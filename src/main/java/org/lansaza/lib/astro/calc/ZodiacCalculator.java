package org.lansaza.lib.astro.calc;

import java.util.Calendar;

import org.lansaza.lib.astro.model.ZodiacSign;

import astro.ZodiacInfo;

/**
 * Finds the sun sign of a date.
 */
public class ZodiacCalculator {

    /**
     * First day of each sign, by month (January first): Capricorn until January 19, Aquarius
     * from January 20, and so on.
     */
    private static final int[] START_DAY = {20, 19, 21, 20, 21, 21, 23, 23, 23, 23, 22, 22};

    /**
     * Returns the sign of the calendar's date, in the calendar's zone.
     */
    public ZodiacInfo calculate(Calendar calendar) {
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Aquarius (index 10) starts in January; each later month starts the next sign.
        int index = (10 + month + (day >= START_DAY[month] ? 0 : -1) + 12) % 12;
        return new ZodiacInfo(ZodiacSign.values()[index]);
    }
}
