/*
 * Evaluates the fd template function. It reads a metric keyword, an optional start and end date
 * and optional segment selectors, in that order, from the argument iterator. It then makes one
 * FitnessBroker query over that window and reshapes the result into a number, or a fixed string
 * for the unit keywords. With no dates, the window runs from the current day's 00:00 to 23:59,
 * both taken from the environment's clock. Dependency flags go to the ParserState before any
 * argument is read, and parse, missing-argument and null failures are rethrown as
 * FunctionException.
 */
package org.lansaza.lib.parser.functions

import android.text.format.DateUtils
import resources.R.DrawableResources
import resources.R.StringResources
import java.util.Locale
import org.lansaza.config.BuildEnv
import datetime.toTimestamp
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.brokers.FitnessBroker
import org.lansaza.lib.parser.ParserState
import org.lansaza.lib.utils.MathUtils
import org.lansaza.lib.utils.UnitHelper

class FitnessFunction : DocumentedFunction(
        "fd",
        StringResources.function_fitness_title,
        StringResources.function_fitness_desc,
        1,
        5
) {

    companion object {
        private const val STEPS = "steps"
        private const val CALORIES = "cals"
        private const val CALORIES_TOTAL = "calst"
        private const val CALORIES_RESTING = "calsr"
        private const val DISTANCE = "dist"
        private const val DISTANCE_AMOUNT = "dista"
        private const val DISTANCE_UNIT = "distu"
        private const val TIME = "time"
        private const val COUNT = "count"
        private const val START = "start"
        private const val ACTIVITY = "activity"
        private const val HEART_RATE_MIN = "hrmin"
        private const val HEART_RATE_MAX = "hrmax"
        private const val HEART_RATE_AVG = "hravg"
        private const val SLEEP_TOTAL = "sleept"
        private const val ELEVATION_METERS = "elem"
        private const val ELEVATION_AMOUNT = "elea"
        private const val ELEVATION_UNIT = "eleu"
        private const val FLOORS = "floors"
    }

    init {
        // The declaration order matches the positional reads in evaluate: keyword, start, end,
        // then a segment name or index, then an index that is read only when a name came first.
        addArgument(ArgType.OPTION, "type", StringResources.function_fitness_arg_param, false)
        addArgument(ArgType.DATE, "start", StringResources.function_dateformat_arg_date, true)
        addArgument(ArgType.DATE, "end", StringResources.function_dateformat_arg_date, true)
        addArgument(ArgType.OPTION, "activity/segment", StringResources.function_fitness_arg_activity, true)
        addArgument(ArgType.OPTION, "segment", StringResources.function_fitness_arg_segment, true)

        addFunctionExample("steps", StringResources.function_fitness_example_stoday)
        addFunctionExample("cals", StringResources.function_fitness_example_ctoday)
        addFunctionExample("calsr, a0d, a0d", StringResources.function_fitness_example_ctodayi)
        addRawExample("\$fd(dista)\$\$fd(distu)\$", StringResources.function_fitness_example_dtoday)
        addFunctionExample("dist", StringResources.function_fitness_example_dtodaym)
        addTimeExample("time", StringResources.function_fitness_example_atime)
        addFunctionExample("steps, r1d, r1d", StringResources.function_fitness_example_syesterday)
        addFunctionExample("count", StringResources.function_fitness_example_segcount)
        addRawExample("Last activity: \$fd(activity, r1d, r0d, -1)\$ for \$tf(fd(time, r1d, r0d, -1))\$ " +
                "\$df(\"hh:mma\", fd(start, r1d, r0d, -1))\$", StringResources.function_fitness_example_seglast)
        addRawExample("\$fd(steps, 1w) / mu(abs, (tf(1w, D) + 1))\$", StringResources.function_fitness_example_sweek)
        addRawExample("Active for \$tf(fd(time), H)\$ hours and \$tf(fd(time), m)\$ minutes", StringResources.function_fitness_example_atime2)
        addRawExample("HR max:\$fd(hrmax)\$, min: \$fd(hrmin)\$, avg: \$fd(hravg)\$", StringResources.function_fitness_example_hr)
        addRawExample("HR:\$fd(hrmax, r60s, r0s)\$", StringResources.function_fitness_example_hr2)
        addRawExample("Sleep:\$tf(fd(sleept, 22hr1d, r0h))\$", StringResources.function_fitness_example_sleep)
        addRawExample("Elevation:\$fd(elea)\$\$fd(eleu)\$", StringResources.function_fitness_example_elevation)
        addRawExample("Floors:\$fd(floors)\$", StringResources.function_fitness_example_floors)
    }


    @Throws(FunctionException::class)
    override fun evaluate(arguments: Iterator<Any>, context: ParserState): Any {
        // Flags are registered before any argument is parsed, so they are recorded even when
        // evaluation later throws.
        if (context.isTracking()) {
            // Register the flags this function depends on
            context.addUpdateFlags(4194304L)
            context.addUpdateFlags(16L)
            context.addFeatureFlags(512)
        }
        try {
            // Trimming drops every character up to the space code, control characters included. An
            // empty iterator throws NoSuchElementException, which is reported below as an invalid
            // response.
            val param = arguments.next().toString().trim { it <= ' ' }
            val fitnessBroker: FitnessBroker = context.environment
                    .getBroker(BrokerType.FITNESS) as FitnessBroker

            // Only hour and minute are replaced, so the seconds and milliseconds of the current
            // instant carry over into the default start and end.
            var startTime = context.environment.now.withHourOfDay(0).withMinuteOfHour(0)
            if (arguments.hasNext()) {
                startTime = parseDate(arguments.next(), context, startTime)
            }

            var endTime = context.environment.now.withHourOfDay(23).withMinuteOfHour(59)
            if (arguments.hasNext()) {
                endTime = parseDate(arguments.next(), context, endTime)
            }

            // Flag intervals shorter than 2 minutes
            if (endTime.millis - startTime.millis < DateUtils.MINUTE_IN_MILLIS * 2) {
                // The difference is taken before the order check, so a reversed range also sets
                // this flag just before the exception below is thrown.
                context.addUpdateFlags(8L)
            }

            // We can both have a segment name or segment index (integer)
            var segmentName: String? = null
            // Resolves the segment selector. An integer argument is the index and leaves the name
            // null. Any other text becomes the name, and the following argument, if present, is
            // parsed as the index. Int.MIN_VALUE stands for no index. For fd(activity, r1d, r0d,
            // -1) the index is -1 and the name is null, while a literal -2147483648 matches the
            // sentinel and is taken as a name.
            val segmentIndex = if (arguments.hasNext()) {
                arguments.next().toString().trim { it <= ' ' }
            } else {
                null
            }.let {
                val index = MathUtils.parseIntOr(it, Int.MIN_VALUE)
                when {
                    index != Int.MIN_VALUE -> index
                    it != null -> {
                        segmentName = it
                        if (arguments.hasNext()) {
                            MathUtils.parseIntOr(arguments.next().toString().trim { it <= ' ' }, Int.MIN_VALUE)
                        } else {
                            index
                        }
                    }
                    else -> index
                }
            }

            // This runs only after every argument has been consumed, and equal bounds are rejected
            // as well.
            if (endTime.isBefore(startTime) || endTime.isEqual(startTime)) {
                throw FunctionException("End date cannot be before start")
            }

            val startTimeUs = startTime.toTimestamp()
            val endTimeUs = endTime.toTimestamp()
            return when {
                STEPS.equals(param, true) -> {
                    fitnessBroker.getSteps(startTimeUs,
                            endTimeUs, segmentName, segmentIndex)
                }
                // The prefix match catches cals, calst, calsr and any other word starting with
                // cals, in any case. The four selector words active, inactive, resting and total
                // are not segment names, so the broker gets a null name for them, just as it does
                // for a blank name.
                param.startsWith(CALORIES, true) -> {
                    fitnessBroker.getCalories(startTimeUs,
                            endTimeUs,
                            segmentName?.lowercase(Locale.ROOT)?.trim()
                                    ?.takeIf { it.isNotEmpty() && !setOf("active", "inactive", "resting", "total").contains(it) },
                            segmentIndex)
                        ?.let {
                            // A selector word in the segment position overrides the keyword:
                            // fd(calst, a0d, a0d, active) returns active energy, and inactive and
                            // resting both give inactiveCalories. When the broker returns null,
                            // the result is 0f and the keyword is never validated.
                            when (segmentName?.lowercase(Locale.ROOT)?.trim()) {
                                "total" -> it.totalEnergy
                                "active" -> it.activeEnergy
                                "inactive" -> it.inactiveCalories
                                "resting" -> it.inactiveCalories
                                else -> when {
                                    // These comparisons are case-sensitive, so CALS passes the
                                    // prefix test above but throws here unless a selector word was
                                    // given.
                                    CALORIES == param -> it.activeEnergy
                                    CALORIES_TOTAL == param -> it.totalEnergy
                                    CALORIES_RESTING == param -> it.inactiveCalories
                                    else -> throw FunctionException("Invalid calories parameter: $param")
                                }
                            }
                        } ?: 0f
                }
                DISTANCE.equals(param, true) -> {
                    fitnessBroker.getDistance(startTimeUs,
                            endTimeUs, segmentName, segmentIndex)
                }
                // Scales to two decimals in the display unit; the division by 1000 before
                // kmToMiles treats the broker value as metres. With an integer distance of 12345
                // in metric mode, 12345 / 10 gives 1234, and 1234 / 100 gives 12.34. In imperial
                // mode, toInt truncates miles times 100, so the value is cut to hundredths rather
                // than rounded.
                DISTANCE_AMOUNT.equals(param, true) -> {
                    fitnessBroker.getDistance(startTimeUs,
                            endTimeUs, segmentName, segmentIndex)
                            .let {
                                if (isMetric(context)) {
                                    it / 10
                                } else {
                                    (UnitHelper.kmToMiles(it / 1000.0) * 100).toInt()
                                }.let { kmAmount ->
                                    // Two decimal places
                                    kmAmount.toFloat() / 100
                                }
                            }
                }
                // Whatever numeric type the broker returns is truncated to Int.
                TIME.equals(param, true) -> {
                    fitnessBroker.getActiveTime(startTimeUs,
                            endTimeUs, segmentName, segmentIndex).toInt()
                }
                // Only this query also receives the environment's current instant.
                START.equals(param, true) -> {
                    fitnessBroker.getStartTime(startTimeUs,
                            endTimeUs, segmentName, segmentIndex, context.environment.now)
                }
                // Counts segments by name only; a parsed index is ignored.
                COUNT.equals(param, true) -> {
                    fitnessBroker.getSegmentCount(startTimeUs,
                            endTimeUs, segmentName)
                }
                // Selects by index only, so a segment name has no effect here, and a null activity
                // name becomes an empty string.
                ACTIVITY.equals(param, true) -> {
                    fitnessBroker.getActivityName(startTimeUs,
                            endTimeUs, segmentIndex) ?: ""
                }
                // Any keyword starting with hr reaches this branch. The broker is queried before
                // the exact match, so an unknown hr word still triggers a query before it throws.
                // A null reading yields 0.
                param.startsWith("hr", true) -> {
                    val heartRate = fitnessBroker.getHeartRate(startTimeUs,
                            endTimeUs, segmentName, segmentIndex)
                    when (param.lowercase(Locale.ROOT)) {
                        HEART_RATE_MIN -> heartRate?.minimumHeartRate ?: 0
                        HEART_RATE_MAX -> heartRate?.maximumHeartRate ?: 0
                        HEART_RATE_AVG -> heartRate?.averageHeartRate ?: 0
                        else -> throw FunctionException("Invalid HR parameter: $param")
                    }
                }
                // Sleep ignores both segment selectors: only the time window reaches the broker,
                // and a null result gives 0L.
                param.startsWith("sleep", true) -> {
                    val sleep = fitnessBroker.getSleep(startTimeUs,
                            endTimeUs)
                    when (param.lowercase(Locale.ROOT)) {
                        SLEEP_TOTAL -> sleep?.sleepDuration ?: 0L
                        else -> throw FunctionException("Invalid sleep parameter: $param")
                    }
                }
                // A name matching none of these falls through to the invalid parameter error.
                param.equals(ELEVATION_METERS, true) || param.equals(ELEVATION_AMOUNT, true) || param.equals(FLOORS, true) -> {
                    // elem returns the stored elevation as is, while elea switches to
                    // convertedElevation outside metric mode to match the eleu label. A null
                    // result gives an Int 0 for elem and floors but 0f for elea.
                    val elevation = fitnessBroker.getElevation(startTimeUs,
                            endTimeUs, segmentName, segmentIndex)
                    when (param.lowercase(Locale.ROOT)) {
                        ELEVATION_METERS -> elevation?.elevation ?: 0
                        ELEVATION_AMOUNT -> if (isMetric(context)) {
                            elevation?.elevation ?: 0f
                        } else {
                            elevation?.convertedElevation ?: 0f
                        }
                        FLOORS -> elevation?.floorCount ?: 0
                        else -> throw FunctionException("Invalid elevation parameter: $param")
                    }
                }
                // Unit labels need no broker call and use the same isMetric test as dista and
                // elea.
                DISTANCE_UNIT.equals(param, true) -> {
                    if (isMetric(context)) {
                        "km"
                    } else {
                        "mi"
                    }
                }
                ELEVATION_UNIT.equals(param, true) -> {
                    if (isMetric(context)) {
                        "m"
                    } else {
                        "ft"
                    }
                }
                else -> throw FunctionException("Invalid fitness parameter: $param")
            }
        } catch (e: NumberFormatException) {
            // Number parsing failures keep their own message; the two cases below prefix theirs
            // with "Invalid response".
            throw FunctionException(e.message)
        } catch (e: NoSuchElementException) {
            throw FunctionException("Invalid response: " + e.message)
        } catch (e: NullPointerException) {
            throw FunctionException("Invalid response: " + e.message)
        }

    }

    override fun getIconRes(): Int {
        return DrawableResources.ic_google_fit
    }

    /**
     * Availability comes only from BuildEnv, without consulting the fitness broker or the parser
     * state.
     */
    override fun isAvailable(): Boolean {
        return BuildEnv.hasFitness2()
    }
}
