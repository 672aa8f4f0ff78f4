package org.lansaza.lib.astro.calc;

import java.util.Calendar;

import org.lansaza.lib.astro.names.SeasonName;

import astro.EclipseInfo;

/**
 * Works out the astronomical season from the sun's position on the ecliptic.
 */
public class EclipseCalculator {

    /**
     * Returns the season at the calendar's instant for the hemisphere of the given latitude:
     * spring from the March equinox in the north, autumn in the south, and so on.
     */
    public EclipseInfo calculate(Calendar calendar, double latitude) {
        double longitude = AstroMath.sunLongitude(AstroMath.toJulian(calendar.getTimeInMillis()));
        int quarter = (int) (longitude / 90.0) % 4;
        if (latitude < 0) {
            quarter = (quarter + 2) % 4;
        }
        return new EclipseInfo(SeasonName.values()[quarter]);
    }
}
