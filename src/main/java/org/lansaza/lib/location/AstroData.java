/*
 * Lazily computes and caches sun, moon, eclipse and zodiac results for one fixed instant at the
 * position last set by update. Each result is computed on first request, inside a lock on this,
 * from the instant as a Calendar and the stored coordinates. update clears all of them when the
 * position moves more than 10 km or the time zone id changes, so the next getter recomputes. Until
 * then the position is 0, 0.
 */
package org.lansaza.lib.location;

import java.util.Calendar;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.astro.calc.EclipseCalculator;
import org.lansaza.lib.astro.calc.MoonCalculator;
import org.lansaza.lib.astro.calc.SunCalculator;
import org.lansaza.lib.astro.calc.ZodiacCalculator;
import org.lansaza.lib.astro.model.ZodiacSign;
import org.lansaza.lib.astro.names.MoonPhaseName;
import org.lansaza.lib.utils.UnitHelper;

import astro.EclipseInfo;
import astro.MoonInfo;
import astro.MoonPhaseInfo;
import astro.SunInfo;
import astro.ZodiacInfo;

public class AstroData {

    private static final String TAG = AppLog.tagFor(AstroData.class);
    private final DateTime time;
    /**
     * Compared only in update; the calculators never receive it.
     */
    private DateTimeZone timeZone = DateTimeZone.getDefault();

    private MoonInfo moonData = null;
    private SunInfo sunData = null;
    private ZodiacSign zodiac = null;
    private EclipseInfo eclipseData = null;

    /**
     * Coordinates the cached results were computed for; both start at 0 and change only in update.
     */
    private double latitude = 0;
    private double longitude = 0;

    public AstroData(DateTime time) {
        this.time = time;
    }

    /**
     * The null check sits inside the lock so concurrent callers run the calculator at most once
     * per reset.
     */
    private MoonInfo getMoonInfo() {
        synchronized (this) {
            if (moonData == null) {
                System.currentTimeMillis();
                MoonCalculator moonCalculator = new MoonCalculator();
                moonData = moonCalculator.calculate(time.toCalendar(Locale.getDefault()),
                        latitude, longitude);
                System.currentTimeMillis();
            }
        }
        return moonData;
    }

    private MoonPhaseInfo getMoonPhaseInfo() {
        return getMoonInfo().getPhase();
    }

    private SunInfo getSunInfo() {
        synchronized (this) {
            if (sunData == null) {
                System.currentTimeMillis();
                SunCalculator sunCalculator = new SunCalculator();
                sunData = sunCalculator.calculate(time.toCalendar(Locale.getDefault()),
                        latitude, longitude);
                System.currentTimeMillis();
            }
        }
        return sunData;
    }


    /**
     * Sun and moon getters each take either the start or the end of a calculator interval; sunrise
     * is the start of the rise interval, sunset the end of the set interval.
     */
    public DateTime getSunrise() {
        return getSunInfo().getRise().getStart();
    }

    public DateTime getSunset() {
        return getSunInfo().getSet().getEnd();
    }

    public DateTime getSolarNoon() {
        return getSunInfo().getNoon().getStart();
    }

    public DateTime getMidnight() {
        return getSunInfo().getMidnight().getEnd();
    }

    public int getMoonAge() {
        return getMoonPhaseInfo().getAge();
    }

    public int getMoonIllumination() {
        // Rounds the fractional illumination to the nearest whole number with halves going up, so
        // 49.5 gives 50 and 49.4 gives 49.
        return (int) Math.round(getMoonPhaseInfo().getIllumination());
    }

    public MoonPhaseName getMoonPhase() {
        return getMoonPhaseInfo().getName();
    }

    public DateTime getMoonrise() {
        return getMoonInfo().getRise().getStart();
    }

    public DateTime getMoonset() {
        return getMoonInfo().getSet().getStart();
    }

    public DateTime getAstroEventEnd() {
        return getSunInfo().getAstroEvent().getStart();
    }

    public DateTime getNextSolstice() {
        return getSunInfo().getSolstice().getEnd();
    }

    /**
     * Cached like the others, but computed from the date and latitude only.
     */
    public EclipseInfo getEclipseInfo() {
        synchronized (this) {
            if (eclipseData == null) {
                Calendar calendar = time.toCalendar(Locale.getDefault());
                eclipseData = new EclipseCalculator()
                        .calculate(calendar, latitude);
            }
        }
        return eclipseData;
    }

    public DateTime getDawn() {
        return getSunInfo().getDawn().getStart();
    }

    public DateTime getDusk() {
        return getSunInfo().getDusk().getEnd();
    }

    /**
     * Never returns null: a missing result or sign logs a warning and caches VIRGO, which stays
     * until update clears it.
     */
    public ZodiacSign getZodiacSign() {
        synchronized (this) {
            if (zodiac == null) {
                Calendar calendar = time.toCalendar(Locale.getDefault());
                ZodiacInfo horoscopeData = new ZodiacCalculator().calculate(calendar);
                if (horoscopeData != null) {
                    zodiac = horoscopeData.getSign();
                }
                if (zodiac == null) {
                    AppLog.warn(TAG, "Unable to find zodiac sign");
                    zodiac = ZodiacSign.VIRGO;
                }
            }
        }
        return zodiac;
    }

    /**
     * Distance runs from the stored position, which is 0, 0 before the first change. Example: a 5
     * km move within the same zone id keeps the old results and coordinates; a 12 km move or a new
     * zone id clears all four caches and stores the new position and zone.
     */
    protected void update(LocationData locationData) {
        double distance = UnitHelper.haversineKm(
                latitude, locationData.getLatitude(),
                longitude, locationData.getLongitude());
        DateTimeZone tz = locationData.getTimeZone();
        // Recalculate only when moved more than 10 km or the timezone changed
        if (distance > 10 || !tz.getID().equals(timeZone.getID())) {
            synchronized (this) {
                moonData = null;
                sunData = null;
                eclipseData = null;
                zodiac = null;
                latitude = locationData.getLatitude();
                longitude = locationData.getLongitude();
                timeZone = tz;
            }
        }
    }
}
