/*
 * Resolves one named key against the render context's location data and returns a single value: an
 * address part, a coordinate, altitude, speed, a unit label or a time. The constructor registers
 * one option argument and an example for most keys. evaluate first records dependencies on the
 * parser state during a dry run. It then reads the key and walks an ordered chain of
 * case-insensitive comparisons. Unit-sensitive keys consult isMetric, and an unknown key or a
 * missing argument ends in a FunctionException.
 */
package org.lansaza.lib.parser.functions;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.lansaza.lib.location.LocationData;
import org.lansaza.lib.parser.ParserState;
import org.lansaza.lib.utils.UnitHelper;
import cf.R;

/**
 * The location function. It presents location data.
 *
 */
public class LocationFunction extends DocumentedFunction {

    /**
     * Keys accepted as the single argument; evaluate compares them ignoring case, so "LAT" and
     * "lat" select the same value.
     */
    private static final String KEY_LAT         = "lat";
    private static final String KEY_LON         = "lon";
    /**
     * The lp variants give the coordinates rounded to three decimal places instead of full
     * precision.
     */
    private static final String KEY_LPLAT       = "lplat";
    private static final String KEY_LPLON       = "lplon";
    private static final String KEY_ALT         = "alt";
    /**
     * Keys ending in m return altitude or speed as stored, rounded but never converted by the
     * metric setting.
     */
    private static final String KEY_ALTM        = "altm";
    private static final String KEY_SPD         = "spd";
    private static final String KEY_SPDM        = "spdm";
    private static final String KEY_SPDU        = "spdu";
    private static final String KEY_LOC         = "loc";
    private static final String KEY_NEIGH       = "neigh";
    private static final String KEY_ADDR        = "addr";
    private static final String KEY_COUNTRY     = "country";
    private static final String KEY_CCODE       = "ccode";
    private static final String KEY_ADMIN       = "admin";
    private static final String KEY_POSTAL      = "postal";
    /**
     * timestamp and update are accepted by evaluate but get no example in the constructor.
     */
    private static final String KEY_TIMESTAMP   = "timestamp";
    private static final String KEY_UPDATE      = "update";

    /**
     * The constructor of this function.
     */
    public LocationFunction() {
        super("li", R.string.function_location_title, R.string.function_location_desc, 1);
        addArgument(ArgType.OPTION, "type", R.string.function_location_arg_param, false);
        addFunctionExample(KEY_LOC, R.string.function_location_example_l);
        addFunctionExample(KEY_COUNTRY, R.string.function_location_example_c);
        addFunctionExample(KEY_CCODE, R.string.function_location_example_cc);
        addFunctionExample(KEY_ADDR, R.string.function_location_example_a);
        addFunctionExample(KEY_ADMIN, R.string.function_location_example_aa);
        addFunctionExample(KEY_NEIGH, R.string.function_location_example_neigh);
        addFunctionExample(KEY_POSTAL, R.string.function_location_example_pc);
        addFunctionExample(KEY_SPD, R.string.function_location_example_spd);
        addFunctionExample(KEY_SPDM, R.string.function_location_example_spdm);
        addFunctionExample(KEY_SPDU, R.string.function_location_example_spdu);
        addFunctionExample(KEY_ALT, R.string.function_location_example_alt);
        addFunctionExample(KEY_ALTM, R.string.function_location_example_altm);
        addFunctionExample(KEY_LAT, R.string.function_location_example_lat);
        addFunctionExample(KEY_LON, R.string.function_location_example_lon);
        addFunctionExample(KEY_LPLAT, R.string.function_location_example_lat_lp);
        addFunctionExample(KEY_LPLON, R.string.function_location_example_lon_lp);
    }

    /**
     * It extracts the location information. It's basically a switch where the parameter is compared
     * against a bunch of possible keys of location data or/and units.
     * @return the information of the parameter
     * @throws FunctionException an invalid parameter is provided
     */
    @Override
    public Object evaluate(Iterator<Object> args, ParserState state) throws FunctionException {
        // Dependencies are registered on the state only in a dry run; evaluation then continues
        // the same way as outside a dry run.
        if (state.isDryRun()) {
            state.addUpdateFlags(64L);
            state.addUpdateFlags(524288L);
            state.addCategory(4);
        }
        try {
            // An empty argument iterator throws NoSuchElementException here, which the catch below
            // turns into a FunctionException; trimming lets " loc " match loc.
            String param = args.next().toString().trim();
            LocationData location = state.getRenderContext().getLocation();

            if (KEY_LOC.equalsIgnoreCase(param)) {
                return location.getAddress().getLocality();
            } else if (KEY_NEIGH.equalsIgnoreCase(param)) {
                return location.getAddress().getSubLocality();
            } else if (KEY_ADDR.equalsIgnoreCase(param)) {
                return location.getAddress().getAddress();
            } else if (KEY_COUNTRY.equalsIgnoreCase(param)) {
                return location.getAddress().getCountry();
            } else if (KEY_CCODE.equalsIgnoreCase(param)) {
                return location.getAddress().getCountryCode();
            } else if (KEY_ADMIN.equalsIgnoreCase(param)) {
                return location.getAddress().getAdminArea();
            } else if (KEY_POSTAL.equalsIgnoreCase(param)) {
                return location.getAddress().getPostalCode();
            } else if (KEY_LAT.equalsIgnoreCase(param)) {
                return location.getLatitude();
            } else if (KEY_LON.equalsIgnoreCase(param)) {
                return location.getLongitude();
            } else if (KEY_LPLAT.equalsIgnoreCase(param)) {
                // Rounds to three decimals by scaling: a latitude of 40.41678 becomes
                // round(40416.78) = 40417, then 40417 / 1000.0 = 40.417.
                return Math.round(location.getLatitude() * 1000.0) / 1000.0;
            } else if (KEY_LPLON.equalsIgnoreCase(param)) {
                return Math.round(location.getLongitude() * 1000.0) / 1000.0;
            } else if (KEY_ALT.equalsIgnoreCase(param)) {
                // When metric units are set, altitude stays in meters; otherwise it is
                // converted to feet.
                if (isMetric(state)) {
                    // Altitude is rounded to the nearest whole meter, so 12.6 gives 13.
                    return Math.round(location.getAltitude());
                } else {
                    // The conversion to feet happens before rounding, so the fraction is dropped
                    // only once, at the end.
                    return Math.round(UnitHelper.metersToFeet(location.getAltitude()));
                }
            } else if (KEY_ALTM.equalsIgnoreCase(param)) {
                return Math.round(location.getAltitude());
            } else if (KEY_SPD.equalsIgnoreCase(param)) {
                if (isMetric(state)) {
                    // Speed is converted first and rounded afterwards, so the result is a whole
                    // number in the chosen unit.
                    return Math.round(UnitHelper.msToKmh(location.getSpeed()));
                } else {
                    return Math.round(UnitHelper.msToMph(location.getSpeed()));
                }
            } else if (KEY_SPDM.equalsIgnoreCase(param)) {
                // spdm rounds the stored speed and ignores the metric setting.
                return Math.round(location.getSpeed());
            } else if (KEY_SPDU.equalsIgnoreCase(param)) {
                // Only the unit label is returned, using the same isMetric test as spd, so a
                // template can print both together.
                return isMetric(state) ? "kmh" : "mph";
            } else if (KEY_TIMESTAMP.equalsIgnoreCase(param)) {
                // Timestamps are given in the time zone of the location.
                return location.getDateTimeIn(location.getTimeZone());
            } else if (KEY_UPDATE.equalsIgnoreCase(param)) {
                // The address's last update time is given in the location's own time zone, like
                // timestamp.
                return location.getAddress().getLastUpdate(location.getTimeZone());
            } else {
                // Any key not matched above, including an empty one, ends here with the key in the
                // message.
                throw new FunctionException("Invalid location parameter: " + param);
            }
        } catch (NoSuchElementException e) {
            // Reached when no argument is given at all.
            throw new FunctionException("Invalid number of arguments");
        }
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_function_li;
    }
}
