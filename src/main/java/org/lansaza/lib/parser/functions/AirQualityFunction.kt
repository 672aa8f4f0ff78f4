/*
 * Implements the "aq" expression function, which returns one field of the location's current air
 * quality reading, picked by a single option argument. The init block registers that argument and
 * the documentation examples. evaluate reads the option name, fetches the air quality data and its
 * current instant, and returns a typed value, with a neutral default when data is missing. Missing
 * arguments and unknown options both end in FunctionException.
 */
package org.lansaza.lib.parser.functions

import java.util.EnumSet
import java.util.NoSuchElementException
import org.joda.time.DateTime
import org.lansaza.lib.aqi.AqInstant
import org.lansaza.lib.aqi.AqLevel
import org.lansaza.lib.parser.ParserState
import resources.AppResources.DrawableResources
import resources.AppResources.StringResources

class AirQualityFunction : DocumentedFunction(
    "aq",
    StringResources.function_airquality_title,
    StringResources.function_airquality_desc,
    1
) {

    /**
     * Examples are keyed by the same constants that evaluate matches, so renaming a key affects
     * both; level gets an enum example listing every AqLevel.
     */
    init {
        addArgument(ArgType.OPTION, "type", StringResources.function_weather_arg_param, false)
        addFunctionExample(indexKey, StringResources.function_airquality_example_index)
        addFunctionExample(labelKey, StringResources.function_airquality_example_label)
        addEnumExample("\$aq(level)\$", StringResources.function_airquality_example_level, EnumSet.allOf(AqLevel::class.java))
        addFunctionExample(no2Key, StringResources.function_airquality_example_no2)
        addFunctionExample(pm10Key, StringResources.function_airquality_example_pm10)
        addFunctionExample(pm25Key, StringResources.function_airquality_example_pm25)
        addFunctionExample(stationKey, StringResources.function_airquality_example_station)
        addFunctionExample(sourceKey, StringResources.function_airquality_example_source)
        addTimeExample(updatedKey, StringResources.function_airquality_example_updated)
        addTimeExample(collectedKey, StringResources.function_airquality_example_collected)
    }

    override fun evaluate(arguments: Iterator<Any>, c: ParserState): Any {
        // Register the air quality dependency and its update flag
        if (c.isDryRun()) {
            c.addDependencyFlags(1073741824L)
            c.addUpdateFlags(131072)
        }
        // Evaluation continues after the dry-run branch, so a dry run still returns a value or
        // throws.
        try {
            // Only the first argument is read and any further ones are ignored; a
            // NoSuchElementException here, e.g. from an empty iterator, becomes the argument-count
            // error.
            val subFunction = nextSanitizedString(arguments)
            val data = c.getKContext().location.airQuality
            // Null when there is no data or no current instant; each branch below then falls back
            // to its default.
            val instant: AqInstant? = data?.getCurrent()
            when (subFunction) {
                indexKey -> {
                    // Numeric fields default to 0, so missing data reads the same as a zero
                    // reading.
                    return instant?.getIndex() ?: 0
                }

                labelKey -> {
                    return (instant?.getLevel() ?: AqLevel.NA).label(c.getAppContext())
                }

                levelKey -> {
                    return instant?.getLevel() ?: AqLevel.NA
                }

                no2Key -> {
                    return instant?.getNo2() ?: 0
                }

                pm10Key -> {
                    return instant?.getPm10() ?: 0
                }

                pm25Key -> {
                    return instant?.getPm25() ?: 0
                }

                sourceKey -> {
                    return data?.getSource() ?: ""
                }

                stationKey -> {
                    return data?.getStation() ?: ""
                }

                collectedKey -> {
                    // Prefers the collection time, then the update time, then DateTime(0L); both
                    // times use the zone of the context's current time.
                    return data?.getCollected(c.getKContext().getNow().zone)
                        ?: data?.getUpdated(c.getKContext().getNow().zone)
                        ?: DateTime(0L)
                }

                updatedKey -> {
                    return data?.getUpdated(c.getKContext().getNow().zone) ?: DateTime(0L)
                }

            }
        } catch (e: NoSuchElementException) {
            throw FunctionException("Invalid number of arguments")
        }
        // Reached when the option matches no key, e.g. "$aq(ozone)$", because the when has no else
        // branch.
        throw FunctionException("Invalid argument")
    }

    override fun getIconRes(): Int =
        DrawableResources.ic_function_aq

    /**
     * Option names are matched exactly, case included, against the first argument.
     */
    companion object {
        private const val indexKey = "index"
        private const val levelKey = "level"
        private const val labelKey = "label"
        private const val no2Key = "no2"
        private const val pm10Key = "pm10"
        private const val pm25Key = "pm25"
        private const val sourceKey = "source"
        private const val stationKey = "station"
        private const val updatedKey = "updated"
        private const val collectedKey = "collected"
    }
}
