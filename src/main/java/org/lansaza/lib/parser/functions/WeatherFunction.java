/*
 * Maps a weather value name to a value taken from one weather condition and its WeatherData.
 * Temperatures are converted to Fahrenheit and wind speed to km/h or mph according to the locale's
 * metric setting, which is read on every call. Subclasses pass their constructor arguments
 * straight through to DocumentedFunction and call addExamples to register the shared "updated"
 * example. They choose which condition to hand to getWeatherValue, which does the lookup and
 * conversion.
 */
package org.lansaza.lib.parser.functions;

import org.lansaza.api.weather.model.WeatherCondition;
import org.lansaza.config.LocaleSettings;
import org.lansaza.lib.KContext;
import org.lansaza.lib.utils.UnitHelper;
import org.lansaza.lib.weather.WeatherData;

import res.AppResources;

/**
 * Base of the weather functions (wi, wf): the values every weather condition has, converted to
 * the units the user chose.
 */
public abstract class WeatherFunction extends DocumentedFunction {

    protected WeatherFunction(String name, int titleRes, int descriptionRes, int argCount) {
        super(name, titleRes, descriptionRes, argCount);
    }

    protected WeatherFunction(String name, int titleRes, int descriptionRes, int minArgumentCount, int maxArgumentCount) {
        super(name, titleRes, descriptionRes, minArgumentCount, maxArgumentCount);
    }

    /**
     * Adds the examples for the values common to current weather and forecasts.
     */
    protected final void addExamples() {
        // The example can format "updated" with $df$ because that case returns a Joda DateTime
        // rather than a number.
        addRawExample(String.format("$df(hh:mma, %s(%s))$", getName(), "updated"),
                AppResources.string.function_weather_example_updated);
    }

    /**
     * Returns the value named by type for the given condition: temperatures in the user's unit,
     * wind speed in km/h or mph ("wspeedm" in m/s), pressure in mbar, percentages as numbers.
     *
     * @throws FunctionException when type names no weather value
     */
    protected Object getWeatherValue(KContext context, WeatherData weather, WeatherCondition condition, String type) throws FunctionException {
        // Reading the setting on each call means a change of unit shows on the next evaluation
        // without rebuilding the function.
        boolean metric = LocaleSettings.Companion.getInstance(context.getAndroidContext()).isMetric();
        // Matching is case-insensitive, so "FLIK" and "flik" give the same value; a null type
        // throws NullPointerException here, before any case is tried.
        switch (type.toLowerCase()) {
            case "flik":
                // Math.round of a double returns a long, so temperatures come back as whole
                // numbers: for example 21.6 in metric returns 22.
                return Math.round(temperature(condition.getFeelsLikeTemp(), metric));
            case "dpoint":
                return Math.round(temperature(condition.getDewPoint(), metric));
            case "fpoint":
                return Math.round(temperature(condition.getWetBulbTemp(), metric));
            case "wchill":
                return Math.round(temperature(condition.getWindChill(), metric));
            case "tempu":
                // Only the letter is returned, with no degree sign.
                return metric ? "C" : "F";
            case "cond":
                return condition.getCondition();
            case "code":
                return condition.getCode().name();
            case "icon":
                return condition.getCode().getIcon().name();
            case "wspeed":
                // The condition's wind speed is converted and then rounded to a long; "wspeedm"
                // below returns the same source value rounded but unconverted.
                return Math.round(metric ? UnitHelper.msToKmh(condition.getWindSpeed()) : UnitHelper.msToMph(condition.getWindSpeed()));
            case "wspeedm":
                return Math.round(condition.getWindSpeed());
            case "wdir":
                // Direction, humidity, clouds and UV index are returned exactly as the condition
                // holds them, not rounded or converted.
                return condition.getWindDeg();
            case "press":
                return Math.round(condition.getPressure());
            case "hum":
                return condition.getHumidity();
            case "clouds":
                return condition.getClouds();
            case "uvindex":
                return condition.getUvIndex();
            case "updated":
                // A new DateTime is built on each call from the stored last update value, so date
                // functions can format it.
                return new org.joda.time.DateTime(weather.getLastUpdate());
            case "provider":
                return weather.getLastUpdateProvider();
            default:
                // Unknown names fail the whole formula instead of yielding an empty value.
                throw new FunctionException("Invalid weather parameter: " + type);
        }
    }

    /**
     * The value passes through untouched when metric; otherwise it is converted; the float is
     * widened to double either way.
     */
    private static double temperature(float celsius, boolean metric) {
        return metric ? celsius : UnitHelper.celsiusToFahrenheit(celsius);
    }
}
