/*
 * Evaluates the ts template function, returning network traffic for a type key as a formatted
 * size. evaluate reads the type, an optional size unit and optional start and end dates. Without a
 * start it formats live rates from the traffic broker via formatBrokerTraffic. With a start it
 * asks the broker for byte totals over the range and formats them via formatInfoTraffic. Both
 * formatters recognize the same nine keys and throw FunctionException for any other.
 */
package org.lansaza.lib.parser.functions;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.joda.time.DateTime;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.TrafficBroker;
import org.lansaza.lib.parser.ParserState;
import org.lansaza.lib.traffic.TrafficInfo;
import org.lansaza.lib.utils.UnitHelper;

import resources.R;

/**
 * Traffic Info
 *
 * $ts(wtx)$
 * $ts(mtx)$
 * $ts(ttx)$
 * $ts(wrx)$
 * $ts(mrx)$
 * $ts(trx)$
 */
public class TrafficFunction extends DocumentedFunction {

    private static final String TAG = AppLog.tagFor(TrafficFunction.class);

    private static final String WTX_KEY = "wtx";
    private static final String MTX_KEY = "mtx";
    private static final String TTX_KEY = "ttx";

    private static final String WRX_KEY = "wrx";
    private static final String MRX_KEY = "mrx";
    private static final String TRX_KEY = "trx";

    /**
     * Keys ending in t sum both directions; keys starting with w are not read directly but
     * computed as total minus mobile.
     */
    private static final String WT_KEY = "wt";
    private static final String MT_KEY = "mt";
    private static final String TT_KEY = "tt";

    public TrafficFunction() {
        // The counts allow anything from the type alone up to type, unit, start and end, all
        // positional.
        super("ts", R.string.function_traffic_title, R.string.function_traffic_desc, 1, 4);
        addArgument(ArgType.TEXT, "type", R.string.function_traffic_arg_type, false);
        addArgument(ArgType.TEXT, "unit", R.string.function_traffic_arg_unit, true);
        addArgument(ArgType.DATE, "start", R.string.function_traffic_arg_start, true);
        addArgument(ArgType.DATE, "end", R.string.function_traffic_arg_end, true);

        addFunctionExample(TRX_KEY, R.string.function_traffic_example_trx);
        addFunctionExample(TTX_KEY, R.string.function_traffic_example_ttx);

        addFunctionExample(MT_KEY + ", a, r0d", R.string.function_traffic_example_mt);
        addFunctionExample(MT_KEY + ", a, r1d, r1d", R.string.function_traffic_example_mty);
        addFunctionExample(MT_KEY + ", a, r1w", R.string.function_traffic_example_mtw);
        addFunctionExample(MT_KEY + ", a, 2d", R.string.function_traffic_example_mtm);
        addFunctionExample(MT_KEY + ", a, 1dr1M, 1dr1d", R.string.function_traffic_example_mtm2);
    }

    /**
     * Reads live rates from the broker. With the AUTO unit the formatted size gets a "/s" suffix,
     * making the result a String; an explicit unit returns formatSize's result unchanged.
     */
    private Object formatBrokerTraffic(TrafficBroker broker, String type, UnitHelper.SizeUnit unit) throws FunctionException {
        Object result;
        if (TRX_KEY.equalsIgnoreCase(type)) {
            result = UnitHelper.formatSize(broker.getTotalRxRate(), unit);
        } else if (TTX_KEY.equalsIgnoreCase(type)) {
            result = UnitHelper.formatSize(broker.getTotalTxRate(), unit);
        } else if (TT_KEY.equalsIgnoreCase(type)) {
            result = UnitHelper.formatSize(broker.getTotalRxRate() + broker.getTotalTxRate(), unit);
        } else if (MRX_KEY.equalsIgnoreCase(type)) {
            result = UnitHelper.formatSize(broker.getMobileRxRate(), unit);
        } else if (MTX_KEY.equalsIgnoreCase(type)) {
            result = UnitHelper.formatSize(broker.getMobileTxRate(), unit);
        } else if (MT_KEY.equalsIgnoreCase(type)) {
            result = UnitHelper.formatSize(broker.getMobileRxRate() + broker.getMobileTxRate(), unit);
        } else if (WRX_KEY.equalsIgnoreCase(type)) {
            // No clamping is applied: if the mobile rate exceeds the total, the difference passed
            // on is negative.
            result = UnitHelper.formatSize(broker.getTotalRxRate() - broker.getMobileRxRate(), unit);
        } else if (WTX_KEY.equalsIgnoreCase(type)) {
            result = UnitHelper.formatSize(broker.getTotalTxRate() - broker.getMobileTxRate(), unit);
        } else if (WT_KEY.equalsIgnoreCase(type)) {
            result = UnitHelper.formatSize(broker.getTotalRxRate() + broker.getTotalTxRate() - broker.getMobileRxRate() - broker.getMobileTxRate(), unit);
        } else {
            throw new FunctionException("Invalid traffic type: " + type);
        }
        if (unit == UnitHelper.SizeUnit.AUTO) {
            result = result + "/s";
        }
        return result;
    }

    /**
     * Mirrors formatBrokerTraffic key for key, but over the byte totals of a TrafficInfo, and
     * never adds "/s" since these are amounts, not rates.
     */
    private Object formatInfoTraffic(TrafficInfo info, String type, UnitHelper.SizeUnit unit) throws FunctionException {
        Object result;
        if (TRX_KEY.equalsIgnoreCase(type)) {
            result = UnitHelper.formatSize(info.getTotalRxBytes(), unit);
        } else if (TTX_KEY.equalsIgnoreCase(type)) {
            result = UnitHelper.formatSize(info.getTotalTxBytes(), unit);
        } else if (TT_KEY.equalsIgnoreCase(type)) {
            result = UnitHelper.formatSize(info.getTotalRxBytes() + info.getTotalTxBytes(), unit);
        } else if (MRX_KEY.equalsIgnoreCase(type)) {
            result = UnitHelper.formatSize(info.getMobileRxBytes(), unit);
        } else if (MTX_KEY.equalsIgnoreCase(type)) {
            result = UnitHelper.formatSize(info.getMobileTxBytes(), unit);
        } else if (MT_KEY.equalsIgnoreCase(type)) {
            result = UnitHelper.formatSize(info.getMobileRxBytes() + info.getMobileTxBytes(), unit);
        } else if (WRX_KEY.equalsIgnoreCase(type)) {
            result = UnitHelper.formatSize(info.getTotalRxBytes() - info.getMobileRxBytes(), unit);
        } else if (WTX_KEY.equalsIgnoreCase(type)) {
            result = UnitHelper.formatSize(info.getTotalTxBytes() - info.getMobileTxBytes(), unit);
        } else if (WT_KEY.equalsIgnoreCase(type)) {
            result = UnitHelper.formatSize(info.getTotalRxBytes() + info.getTotalTxBytes() - info.getMobileRxBytes() - info.getMobileTxBytes(), unit);
        } else {
            throw new FunctionException("Invalid traffic type: " + type);
        }
        return result;
    }

    @Override
    public Object evaluate(Iterator<Object> args, ParserState state) throws FunctionException {
        // Flags and the limit are recorded before any argument is read, so they are set even when
        // an argument later proves invalid.
        if (state.isTracking()) {
            state.addFlags(1024L);
            state.addFlags(16L);
            state.addFlags(524288L);
            state.setLimit(1024);
        }
        try {
            String type = args.next().toString().trim();
            TrafficBroker broker = (TrafficBroker) state.getKContext().getBroker(BrokerType.TRAFFIC);
            // Without a unit argument sizes are formatted with AUTO, which also adds "/s" on the
            // live path.
            UnitHelper.SizeUnit unit = UnitHelper.SizeUnit.AUTO;
            if (args.hasNext()) {
                unit = UnitHelper.SizeUnit.fromString(args.next().toString().trim());
            }
            DateTime dfrom = null;
            // The end defaults to now and matters only when a start is given; since arguments are
            // positional, an end can't be given without a start.
            DateTime dto = state.getKContext().getNow();
            if (args.hasNext()) {
                dfrom = parseDateOrNow(args.next(), state);
            }
            if (args.hasNext()) {
                dto = parseDateOrNow(args.next(), state);
            }
            // No start means the live rate path, which records one more flag; the unit still
            // applies.
            if (dfrom == null) {
                if (state.isTracking()) {
                    state.addFlags(8L);
                }
                return formatBrokerTraffic(broker, type, unit);
            } else {
                // The end is moved one day on (the end day counts whole) before querying the summed traffic.
                return formatInfoTraffic(broker.getTrafficSum2(dfrom, dto.plusDays(1)), type, unit);
            }

        } catch (NoSuchElementException e) {
            // Raised when the type argument is missing, since the later reads check hasNext first.
            throw new FunctionException("Invalid number of arguments");
        }
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_function_ts;
    }


}
