package org.lansaza.lib.astro.calc;

import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.lansaza.lib.astro.names.MoonPhaseName;

import astro.EventInfo;
import astro.MoonInfo;
import astro.MoonPhaseInfo;

/**
 * Computes moonrise, moonset and the moon's phase.
 */
public class MoonCalculator {

    /**
     * Mean length of a lunar month in days.
     */
    private static final double SYNODIC_MONTH = 29.530588853;
    /**
     * A new moon (2000-01-06 18:14 UTC) as Julian day.
     */
    private static final double NEW_MOON_EPOCH = 2451550.26;
    /**
     * Altitude of the moon's centre at rise and set (refraction, parallax and radius).
     */
    private static final double HORIZON = 0.133;
    private static final int STEP_MINUTES = 10;

    /**
     * Returns the first moonrise and moonset from the start of the calendar's day (in its zone),
     * looking two days ahead (the moon may not rise or set on a given day), and the phase at the
     * calendar's instant. A rise or set not found is put at the start of the day.
     */
    public MoonInfo calculate(Calendar calendar, double latitude, double longitude) {
        DateTimeZone zone = DateTimeZone.forTimeZone(calendar.getTimeZone());
        DateTime dayStart = new DateTime(calendar.getTimeInMillis(), zone).withTimeAtStartOfDay();
        double start = AstroMath.toJulian(dayStart.getMillis());
        double step = STEP_MINUTES / 1440.0;

        DateTime rise = null;
        DateTime set = null;
        double previous = altitude(start, latitude, longitude) - HORIZON;
        for (double t = start + step; t <= start + 2 && (rise == null || set == null); t += step) {
            double current = altitude(t, latitude, longitude) - HORIZON;
            double crossing = t - step + step * previous / (previous - current);
            if (previous < 0 && current >= 0 && rise == null) {
                rise = new DateTime(AstroMath.fromJulian(crossing), zone);
            } else if (previous >= 0 && current < 0 && set == null) {
                set = new DateTime(AstroMath.fromJulian(crossing), zone);
            }
            previous = current;
        }
        if (rise == null) {
            rise = dayStart;
        }
        if (set == null) {
            set = dayStart;
        }
        return new MoonInfo(new EventInfo(rise, rise), new EventInfo(set, set),
                phase(AstroMath.toJulian(calendar.getTimeInMillis())));
    }

    private static double altitude(double julian, double latitude, double longitude) {
        double[] c = AstroMath.moonCoordinates(julian);
        double ra = AstroMath.rightAscension(c[0], c[1]);
        double dec = AstroMath.declination(c[0], c[1]);
        return AstroMath.altitude(julian, latitude, longitude, ra, dec);
    }

    /**
     * Returns the phase at the given instant from the mean lunar month.
     */
    static MoonPhaseInfo phase(double julian) {
        double age = (julian - NEW_MOON_EPOCH) % SYNODIC_MONTH;
        if (age < 0) {
            age += SYNODIC_MONTH;
        }
        double fraction = age / SYNODIC_MONTH;
        double illumination = (1 - Math.cos(2 * Math.PI * fraction)) / 2 * 100;
        // Each named phase covers an eighth of the month, centred on its point.
        int index = (int) Math.floor(fraction * 8 + 0.5) % 8;
        return new MoonPhaseInfo((int) Math.floor(age), illumination, MoonPhaseName.values()[index]);
    }
}
