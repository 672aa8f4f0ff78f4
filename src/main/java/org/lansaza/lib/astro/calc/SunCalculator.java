package org.lansaza.lib.astro.calc;

import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import astro.EventInfo;
import astro.SunInfo;

import static org.lansaza.lib.astro.calc.AstroMath.RAD;

/**
 * Computes sunrise, sunset, noon, midnight, twilights and the next solstice with the sunrise
 * equation.
 */
public class SunCalculator {

    private static final double SUNRISE_ALTITUDE = -0.833;
    private static final double CIVIL_ALTITUDE = -6.0;
    private static final double ASTRONOMICAL_ALTITUDE = -18.0;

    /**
     * Returns the sun's events of the calendar's day (in the calendar's zone) at the given place.
     * Where the sun stays up all day, rise and set are noon minus and plus twelve hours; where it
     * stays down, both are at noon.
     */
    public SunInfo calculate(Calendar calendar, double latitude, double longitude) {
        DateTimeZone zone = DateTimeZone.forTimeZone(calendar.getTimeZone());
        DateTime localNoon = new DateTime(calendar.getTimeInMillis(), zone).withTimeAtStartOfDay().plusHours(12);
        double n = Math.round(AstroMath.toJulian(localNoon.getMillis()) - AstroMath.J2000 + 0.0008);
        double meanNoon = n - longitude / 360.0;
        double m = AstroMath.solarMeanAnomaly(meanNoon);
        double lambda = AstroMath.eclipticLongitude(m);
        double transit = AstroMath.J2000 + meanNoon + 0.0053 * Math.sin(m * RAD) - 0.0069 * Math.sin(2 * lambda * RAD);
        double dec = AstroMath.declination(lambda, 0);

        DateTime noon = at(transit, zone);
        DateTime sunrise = at(transit - hourAngle(SUNRISE_ALTITUDE, latitude, dec) / 360.0, zone);
        DateTime sunset = at(transit + hourAngle(SUNRISE_ALTITUDE, latitude, dec) / 360.0, zone);
        DateTime dawn = at(transit - hourAngle(CIVIL_ALTITUDE, latitude, dec) / 360.0, zone);
        DateTime dusk = at(transit + hourAngle(CIVIL_ALTITUDE, latitude, dec) / 360.0, zone);
        DateTime nightEnd = at(transit - hourAngle(ASTRONOMICAL_ALTITUDE, latitude, dec) / 360.0, zone);
        DateTime night = at(transit + hourAngle(ASTRONOMICAL_ALTITUDE, latitude, dec) / 360.0, zone);
        DateTime midnight = noon.plusHours(12);
        DateTime solstice = at(nextSolstice(AstroMath.toJulian(calendar.getTimeInMillis())), zone);

        return new SunInfo(
                new EventInfo(sunrise, sunrise),
                new EventInfo(sunset, sunset),
                new EventInfo(noon, noon),
                new EventInfo(midnight, midnight),
                new EventInfo(dawn, sunrise),
                new EventInfo(sunset, dusk),
                new EventInfo(nightEnd, night),
                new EventInfo(solstice, solstice));
    }

    /**
     * Returns the hour angle (degrees) at which the sun's centre is at the given altitude: 180
     * when it never goes down that far, 0 when it never comes up that high.
     */
    private static double hourAngle(double altitude, double latitude, double dec) {
        double phi = latitude * RAD;
        double d = dec * RAD;
        double cos = (Math.sin(altitude * RAD) - Math.sin(phi) * Math.sin(d)) / (Math.cos(phi) * Math.cos(d));
        if (cos <= -1) {
            return 180.0;
        } else if (cos >= 1) {
            return 0.0;
        }
        return Math.acos(cos) / RAD;
    }

    /**
     * Returns the Julian day of the first solstice (sun at ecliptic longitude 90 or 270) after
     * the given instant, found by day steps and refined linearly.
     */
    static double nextSolstice(double julian) {
        double previous = AstroMath.sunLongitude(julian);
        for (int day = 1; day <= 200; day++) {
            double current = AstroMath.sunLongitude(julian + day);
            for (double target : new double[]{90.0, 270.0}) {
                double a = AstroMath.normalize(previous - target + 180) - 180;
                double b = AstroMath.normalize(current - target + 180) - 180;
                if (a < 0 && b >= 0) {
                    return julian + day - 1 + (-a) / (b - a);
                }
            }
            previous = current;
        }
        return julian;
    }

    private static DateTime at(double julian, DateTimeZone zone) {
        return new DateTime(AstroMath.fromJulian(julian), zone);
    }
}
