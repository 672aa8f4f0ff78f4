/*
 * Evaluates the bi template function, returning one battery value chosen by a key, sometimes from
 * a past sample. The constructor registers the name, the arguments and documentation examples.
 * evaluate records tracking flags, reads the key and gets the battery broker from the parser
 * state's context. It then uses the sample at a given date, or else the current one. Level,
 * temperature, voltage, charging and source come from that sample, while current, fast, plugged
 * and fullempty are asked of the broker, so a date doesn't change them.
 */
package org.lansaza.lib.parser.functions;

import android.content.Context;
import android.os.BatteryManager;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.lansaza.lib.ContentLoader;
import org.lansaza.lib.brokers.BatteryBroker;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.parser.ParserState;
import org.lansaza.lib.provider.BatterySample;
import org.lansaza.lib.utils.UnitHelper;

import resources.R;

/**
 * Battery info
 *
 * $bi(level)$
 * $bi(temp)$
 * $bi(tempc)$
 * $bi(volt)$
 * $bi(current)$
 * $bi(plugged)$
 * $bi(charging)$
 * $bi(fast)$
 * $bi(source)$
 */
public class BatteryFunction extends DocumentedFunction {

    /**
     * Key for the broker's full/empty time estimate; like every key here it is matched ignoring
     * case.
     */
    private static final String FULL_EMPTY_KEY = "fullempty";

    private static final String PLUGGED_KEY = "plugged";

    private static final String TEMP_C_KEY = "tempc";

    private static final String TEMP_KEY = "temp";

    private static final String CURRENT_KEY = "current";

    private static final String LEVEL_KEY = "level";

    private static final String VOLT_KEY = "volt";

    private static final String CHARGING_KEY = "charging";

    private static final String SOURCE_KEY = "source";

    private static final String FAST_KEY = "fast";

    public BatteryFunction() {
        // Registers the template name bi; evaluate reads one key and at most one date after it,
        // matching the two arguments declared below.
        super("bi", R.string.function_battery_title, R.string.function_battery_desc, 1, 2);
        addArgument(ArgType.OPTION, "type", R.string.function_battery_arg_param, false);
        addArgument(ArgType.DATE, "date", R.string.function_battery_arg_date, true);
        addRawExample(String.format("$bi(%s)$%%", LEVEL_KEY), R.string.function_battery_example_level);
        addRawExample(String.format("$bi(%s)$°$wi(%s)$", TEMP_KEY, "tempu"), R.string.function_battery_example_temp);
        addRawExample(String.format("$bi(%s)$", TEMP_C_KEY), R.string.function_battery_example_temp_c);
        addFunctionExample(VOLT_KEY, R.string.function_battery_example_volt);
        addFunctionExample(CHARGING_KEY, R.string.function_battery_example_charging);
        addFunctionExample(FAST_KEY, R.string.function_battery_example_fast);
        addFunctionExample(SOURCE_KEY, R.string.function_battery_example_source);
        addDateExample(PLUGGED_KEY, R.string.function_battery_example_plugged);
        addFunctionExample(CURRENT_KEY, R.string.function_battery_example_current);
        // The example relies on charging yielding the strings "0" or "1", which the template
        // compares with 0.
        addRawExample(String.format("$if(bi(%s) = 0, \"unplugged\", \"plugged\")$ $tf(bi(%s))$", CHARGING_KEY, PLUGGED_KEY), R.string.function_battery_example_pluggedt);
        addDateExample(FULL_EMPTY_KEY, R.string.function_battery_example_fullempty);
        addRawExample(String.format("$if(bi(%s) = 0, discharged, charged)$ $tf(bi(%s))$", CHARGING_KEY, FULL_EMPTY_KEY), R.string.function_battery_example_fullemptyt);
        addRawExample(String.format("$if(bi(%s) = 0, Discharged, Full)$$if(bi(%s) = 0 | bi(%s) < 100, \" in \" + tf(bi(%s) - dp()))$",
                CHARGING_KEY, CHARGING_KEY, LEVEL_KEY, FULL_EMPTY_KEY), R.string.function_battery_example_fullemptyt2);
        addRawExample(String.format("$bi(%s, r30m)$%%", LEVEL_KEY), R.string.function_battery_example_level_30m);
        addRawExample(String.format("$bi(%s, r1h)$", SOURCE_KEY), R.string.function_battery_example_source_1h);
        addRawExample(String.format("$bi(%s, r2h)$°$wi(%s)$", TEMP_KEY, "tempu"), R.string.function_battery_example_temp_2h);
    }

    @Override
    public Object evaluate(Iterator<Object> args, ParserState state) throws FunctionException {
        // Flags are recorded before any argument is read, so they are set even when evaluation
        // later throws for a bad key or a missing argument.
        if (state.isTracking()) {
            state.addFlags(524288L);
            state.addFlags(256L);
            state.addFlags(16L);
        }
        try {
            // A missing first argument makes next() throw NoSuchElementException, which is turned
            // into a FunctionException below; trimming lets " level " match.
            String param = args.next().toString().trim();
            BatteryBroker broker = (BatteryBroker) state.getKContext().getBroker(BrokerType.BATTERY);
            ContentLoader.init(state.getContext());
            BatterySample sample = null;
            if (args.hasNext()) {
                // A date picks a stored sample; if the broker has none for that moment, sample
                // stays null and the current sample is used instead.
                sample = broker.getSampleAt(parseDateOrNow(args.next(), state));
                if (state.isTracking()) {
                    state.addFlags(16L);
                }
            }
            if (sample == null) {
                sample = broker.getCurrentSample();
            }
            if (LEVEL_KEY.equalsIgnoreCase(param)) {
                // Level is computed from the sample using the broker's battery scale rather than
                // returned raw.
                return sample.getPercent(broker.getBatteryScale());
            } else if (TEMP_KEY.equalsIgnoreCase(param)) {
                // When metric units are set, the stored temperature is returned rounded;
                // otherwise it is converted first, so 30.0 becomes 86.
                if (isMetric(state)) {
                    return Math.round(sample.getTemperature());
                }
                return Math.round(UnitHelper.celsiusToFahrenheit(sample.getTemperature()));
            } else if (TEMP_C_KEY.equalsIgnoreCase(param)) {
                // Unlike temp, this ignores the unit setting and is not rounded.
                return sample.getTemperature();
            } else if (VOLT_KEY.equalsIgnoreCase(param)) {
                return sample.getVoltage();
            } else if (CURRENT_KEY.equalsIgnoreCase(param)) {
                // Current is read from the broker, not the sample, so a date argument has no
                // effect on current or fast.
                return broker.getCurrent();
            } else if (FAST_KEY.equalsIgnoreCase(param)) {
                // Only a value strictly above 1000 counts as fast: 1000 gives "0" and 1001 gives
                // "1"; both results are strings, not numbers.
                return broker.getCurrent() > 1000 ? "1" : "0";
            } else if (CHARGING_KEY.equalsIgnoreCase(param)) {
                // Charging reflects only whether the sample is plugged in, not the charge state.
                return sample.isPlugged() ? "1" : "0";
            } else if (SOURCE_KEY.equalsIgnoreCase(param)) {
                Context context = state.getContext();
                // Each plug value maps to one source. 0 means on battery, and AC and wireless
                // names are localized while USB and DOCK are fixed text. Any other value, a
                // combination included, falls through to unknown.
                switch (sample.getPlugged()) {
                    case BatteryManager.BATTERY_PLUGGED_AC:
                        return context.getString(R.string.battery_source_ac);
                    case BatteryManager.BATTERY_PLUGGED_USB:
                        return "USB";
                    case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                        return context.getString(R.string.battery_source_wireless);

                    case 0x8:
                        return "DOCK";

                    case 0:
                        return context.getString(R.string.battery_source_battery);
                }
                return context.getString(R.string.battery_status_unknown);
            } else if (PLUGGED_KEY.equalsIgnoreCase(param)) {
                // Both time-based keys use the zone of the context time as the reference.
                return broker.getPluggedSince(state.getKContext().getNow());
            } else if (FULL_EMPTY_KEY.equalsIgnoreCase(param)) {
                // Like plugged, this comes from the broker relative to the context's now and
                // ignores any date argument.
                return broker.getFullEmptyEstimate(state.getKContext().getNow());
            } else {
                // Any other key, an empty one included, is rejected rather than given a default.
                throw new FunctionException("Invalid battery parameter: " + param);
            }

        } catch (NoSuchElementException e) {
            throw new FunctionException("Invalid number of arguments");
        }
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_function_bi;
    }

}
