/*
 * Returns sun, moon, zodiac and season values for the environment's location, as of the
 * environment's current time or an optional date argument. evaluate reads a text key, fetches one
 * AstroData for the chosen moment and picks a getter by comparing the key case-insensitively
 * against the constants. Keys starting with "n" return a time that is not yet past, moving one day
 * forward when needed. Keys ending in "c" return an enum's toString() form rather than a localized
 * label. The constructor only builds the help metadata that DocumentedFunction shows to users.
 */
package org.lansaza.lib.parser.functions;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

import cf.AppResources.DrawableResources;
import cf.AppResources.StringResources;
import org.joda.time.DateTime;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.astro.model.ZodiacSign;
import org.lansaza.lib.astro.names.MoonPhaseName;
import org.lansaza.lib.astro.names.SeasonName;
import org.lansaza.lib.location.AstroData;
import org.lansaza.lib.location.LocationData;
import org.lansaza.lib.parser.ParserState;

public class AstroFunction extends DocumentedFunction {

    /**
     * Keys are compared case-insensitively after trimming, so "SunRise " matches "sunrise". A new
     * key needs both a constant here and a branch in evaluate, or it ends in the "Invalid astro
     * parameter" error.
     */
    private static final String MOON_AGE_KEY = "mage";
    private static final String MOON_ILLUMINATION_KEY = "mill";
    private static final String MOON_PHASE_KEY = "mphase";
    private static final String MOON_PHASE_NAME_KEY = "mphasec";
    private static final String ZODIAC_KEY = "zodiac";
    private static final String ZODIAC_NAME_KEY = "zodiacc";
    private static final String SEASON_KEY = "season";
    private static final String SEASON_NAME_KEY = "seasonc";
    private static final String SUNRISE_KEY = "sunrise";
    private static final String SUNSET_KEY = "sunset";
    private static final String MOONRISE_KEY = "moonrise";
    private static final String MOONSET_KEY = "moonset";
    private static final String CIVIL_SUNRISE_KEY = "csunrise";
    private static final String CIVIL_SUNSET_KEY = "csunset";
    private static final String US_SUNRISE_KEY = "usunrise";
    private static final String US_SUNSET_KEY = "usunset";
    private static final String ASTRO_SUNRISE_KEY = "asunrise";
    private static final String ASTRO_SUNSET_KEY = "asunset";
    private static final String IS_DAY_KEY = "isday";
    private static final String NEXT_SUNRISE_KEY = "nsunrise";
    private static final String NEXT_SUNSET_KEY = "nsunset";
    private static final String NEXT_CIVIL_SUNRISE_KEY = "ncsunrise";
    private static final String NEXT_CIVIL_SUNSET_KEY = "ncsunset";
    private static final String NEXT_US_SUNRISE_KEY = "nusunrise";
    private static final String NEXT_US_SUNSET_KEY = "nusunset";
    private static final String NAS_SUNRISE_KEY = "nasunrise";
    private static final String NAS_SUNSET_KEY = "nasunset";

    private static final String TAG = AppLog.tagFor(AstroFunction.class);

    public AstroFunction() {
        // Registered as "ai" taking one or two arguments: the key, then an optional date that
        // replaces "now".
        super("ai", StringResources.function_astro_title, StringResources.function_astro_desc, 1, 2);
        addArgument(ArgType.OPTION,"type", StringResources.function_astro_arg_param, false);

        // The helpers wrap the key in a template, e.g. addDateExample(SUNRISE_KEY, ...) yields
        // "$df(\"hh:mma\", ai(sunrise))$".
        addDateExample(SUNRISE_KEY, StringResources.function_astro_example_sunrise);
        addDateExample(SUNSET_KEY, StringResources.function_astro_example_sunset);
        addFunctionExample(IS_DAY_KEY, StringResources.function_astro_example_isday);

        addTimeExample(NEXT_SUNRISE_KEY, StringResources.function_astro_example_nsunrise);
        addTimeExample(NEXT_SUNSET_KEY, StringResources.function_astro_example_nsunset);

        addFunctionExample(MOON_PHASE_KEY, StringResources.function_astro_example_moonphase);
        addFunctionExample(ZODIAC_KEY, StringResources.function_astro_example_zodiac);
        addFunctionExample(SEASON_KEY, StringResources.function_astro_example_season);
        addFunctionExample(MOON_AGE_KEY, StringResources.function_astro_example_moonage);
        addRawExample(String.format("$ai(%s)$%%", MOON_ILLUMINATION_KEY), StringResources.function_astro_example_moonill);
        addDateExample(MOONRISE_KEY, StringResources.function_astro_example_msunrise);
        addRawExample(String.format("$ai(%s, a1d)$", MOONRISE_KEY), StringResources.function_astro_example_msunrise_a1d);
        addDateExample(MOONSET_KEY, StringResources.function_astro_example_msunset);
        addRawExample(String.format("$ai(%s, r2d)$", MOONRISE_KEY), StringResources.function_astro_example_msunset_r2d);

        addDateExample(CIVIL_SUNRISE_KEY, StringResources.function_astro_example_csunrise);
        addDateExample(CIVIL_SUNSET_KEY, StringResources.function_astro_example_csunset);

        addDateExample(US_SUNRISE_KEY, StringResources.function_astro_example_nasunrise);
        addDateExample(US_SUNSET_KEY, StringResources.function_astro_example_nasunset);
        addDateExample(ASTRO_SUNRISE_KEY, StringResources.function_astro_example_asunrise);
        addDateExample(ASTRO_SUNSET_KEY, StringResources.function_astro_example_asunset);

        // Each enum example lists every constant's toString(), which is the same text the matching
        // "c" key returns from evaluate.
        addEnumExample(String.format("$ai(%s)$", MOON_PHASE_NAME_KEY), StringResources.function_astro_example_moonphasec, EnumSet.allOf(MoonPhaseName.class));
        addEnumExample(String.format("$ai(%s)$", ZODIAC_NAME_KEY), StringResources.function_astro_example_zodiacc, EnumSet.allOf(ZodiacSign.class));
        addEnumExample(String.format("$ai(%s)$", SEASON_NAME_KEY), StringResources.function_astro_example_seasonc, EnumSet.allOf(SeasonName.class));
    }

    @Override
    public Object evaluate(Iterator<Object> arguments, ParserState state) throws FunctionException {
        // These flags are added on every call, before any argument is read, so a call that then
        // fails still marks the state.
        if (state.isTrackingUpdates()) {
            state.addUpdateFlag(32L);
            state.addUpdateFlag(64L);
        }
        try {
            // A call with no arguments makes next() throw NoSuchElementException, which the catch
            // at the end turns into a FunctionException.
            String key = arguments.next().toString().trim();
            DateTime now = state.getEnvironment().getNow();
            if (arguments.hasNext()) {
                // The second argument goes through parseDateOrNow. A DateTime is moved to the
                // environment's zone, non-numeric text is parsed as a date, and numbers are taken
                // as seconds since the epoch.
                now = parseDateOrNow(arguments.next(), state);
            }
            LocationData location = state.getEnvironment().getLocation();
            // Every branch reads from this single AstroData for the chosen moment. Only the "n"
            // keys fetch a second one, for the next day.
            AstroData astro = location.getAstroData(now);

            // The getters used here differ from the key names: csunrise/csunset read
            // getSolarNoon/getMidnight, usunrise/usunset read getAstroEventEnd/getNextSolstice,
            // and asunrise/asunset read getSunrise/getSunset. The "n" keys use the same pairs.
            if (SUNRISE_KEY.equalsIgnoreCase(key)) {
                return astro.getDawn();

            } else if (SUNSET_KEY.equalsIgnoreCase(key)) {
                return astro.getDusk();

            } else if (CIVIL_SUNRISE_KEY.equalsIgnoreCase(key)) {
                return astro.getSolarNoon();

            } else if (CIVIL_SUNSET_KEY.equalsIgnoreCase(key)) {
                return astro.getMidnight();

            } else if (US_SUNRISE_KEY.equalsIgnoreCase(key)) {
                return astro.getAstroEventEnd();

            } else if (US_SUNSET_KEY.equalsIgnoreCase(key)) {
                return astro.getNextSolstice();

            } else if (ASTRO_SUNRISE_KEY.equalsIgnoreCase(key)) {
                return astro.getSunrise();

            } else if (ASTRO_SUNSET_KEY.equalsIgnoreCase(key)) {
                return astro.getSunset();

            } else if (IS_DAY_KEY.equalsIgnoreCase(key)) {
                // isday adds one more update flag on top of the two added for every call.
                if (state.isTrackingUpdates()) {
                    state.addUpdateFlag(16L);
                }
                // Both comparisons are strict, so a time exactly at dawn or dusk gives "0". The
                // result is the string "1" or "0", not a boolean.
                return now.isAfter(astro.getDawn()) && now.isBefore(astro.getDusk()) ? "1" : "0";

            } else if (NEXT_SUNRISE_KEY.equalsIgnoreCase(key)) {
                // For example, now at 21:00 with dawn at 06:00 returns the next day's dawn. Now at
                // 05:00 returns today's. Now equal to dawn is not "after", so today's value is
                // returned.
                if (now.isAfter(astro.getDawn())) {
                    return location.getAstroData(now.plusDays(1)).getDawn();
                } else {
                    return astro.getDawn();
                }

            } else if (NEXT_SUNSET_KEY.equalsIgnoreCase(key)) {
                if (now.isAfter(astro.getDusk())) {
                    return location.getAstroData(now.plusDays(1)).getDusk();
                } else {
                    return astro.getDusk();
                }

            } else if (NEXT_CIVIL_SUNRISE_KEY.equalsIgnoreCase(key)) {
                if (now.isAfter(astro.getSolarNoon())) {
                    return location.getAstroData(now.plusDays(1)).getSolarNoon();
                } else {
                    return astro.getSolarNoon();
                }

            } else if (NEXT_CIVIL_SUNSET_KEY.equalsIgnoreCase(key)) {
                if (now.isAfter(astro.getMidnight())) {
                    return location.getAstroData(now.plusDays(1)).getMidnight();
                } else {
                    return astro.getMidnight();
                }

            } else if (NEXT_US_SUNRISE_KEY.equalsIgnoreCase(key)) {
                if (now.isAfter(astro.getAstroEventEnd())) {
                    return location.getAstroData(now.plusDays(1)).getAstroEventEnd();
                } else {
                    return astro.getAstroEventEnd();
                }

            } else if (NEXT_US_SUNSET_KEY.equalsIgnoreCase(key)) {
                if (now.isAfter(astro.getNextSolstice())) {
                    return location.getAstroData(now.plusDays(1)).getNextSolstice();
                } else {
                    return astro.getNextSolstice();
                }

            } else if (NAS_SUNRISE_KEY.equalsIgnoreCase(key)) {
                // nasunrise and nasunset follow the same next-day rule, using getSunrise and
                // getSunset, the same getters as asunrise and asunset.
                if (now.isAfter(astro.getSunrise())) {
                    return location.getAstroData(now.plusDays(1)).getSunrise();
                } else {
                    return astro.getSunrise();
                }

            } else if (NAS_SUNSET_KEY.equalsIgnoreCase(key)) {
                if (now.isAfter(astro.getSunset())) {
                    return location.getAstroData(now.plusDays(1)).getSunset();
                }
                else {
                    return astro.getSunset();
                }

            } else if (MOON_PHASE_KEY.equalsIgnoreCase(key)) {
                // label(context) gives the localized text; the "c" variants below return the
                // toString() form instead.
                return astro.getMoonPhase().label(state.getContext());

            } else if (MOON_AGE_KEY.equalsIgnoreCase(key)) {
                return astro.getMoonAge();

            } else if (MOONRISE_KEY.equalsIgnoreCase(key)) {
                return astro.getMoonrise();

            } else if (MOONSET_KEY.equalsIgnoreCase(key)) {
                return astro.getMoonset();

            } else if (MOON_ILLUMINATION_KEY.equalsIgnoreCase(key)) {
                return astro.getMoonIllumination();

            } else if (ZODIAC_KEY.equalsIgnoreCase(key)) {
                return astro.getZodiacSign().label(state.getContext());

            } else if (SEASON_KEY.equalsIgnoreCase(key)) {
                // The season comes from getEclipseInfo(), unlike the other values, which come
                // straight from AstroData.
                return astro.getEclipseInfo().getSeasonName().label(state.getContext());

            } else if (MOON_PHASE_NAME_KEY.equalsIgnoreCase(key)) {
                return astro.getMoonPhase().toString();

            } else if (ZODIAC_NAME_KEY.equalsIgnoreCase(key)) {
                return astro.getZodiacSign().toString();

            } else if (SEASON_NAME_KEY.equalsIgnoreCase(key)) {
                return astro.getEclipseInfo().getSeasonName().toString();

            }
            // Reached only when no branch matched the trimmed key.
            throw new FunctionException("Invalid astro parameter: " + key);
        } catch (NoSuchElementException e) {
            // Covers only a missing first argument. The optional date is guarded by hasNext().
            throw new FunctionException("Invalid number of arguments");
        }
    }

    @Override
    public int getIconRes() {
        return DrawableResources.ic_function_ai;
    }
}
