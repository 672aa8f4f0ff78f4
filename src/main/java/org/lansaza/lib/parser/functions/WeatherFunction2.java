/*
 * Implements the wi expression function, which reads a value from the current weather conditions
 * at the context's location. evaluate records update and feature flags, then takes the single type
 * argument. It handles temp and tempc itself and passes every other key, along with the current
 * conditions, to the parent's shared getWeatherValue.
 */
package org.lansaza.lib.parser.functions;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.lansaza.api.weather.model.WeatherCode;
import org.lansaza.api.weather.model.WeatherIcon;
import org.lansaza.api.weather.model.WeatherInstant;
import org.lansaza.lib.ContentLoader;
import org.lansaza.lib.parser.ParserState;
import org.lansaza.lib.utils.UnitHelper;
import org.lansaza.lib.weather.WeatherData;

import res.AppResources;

/**
 * Function to retrieve weather data
 *
 * $wi(STRING)
 *
 * STRING: weather info requested ( temp | tempc | flik | dpoint | fpoint | cond | icon | code | ... )
 */
public class WeatherFunction2 extends WeatherFunction {

    /**
     * Constructor
     */
    public WeatherFunction2() {
        super("wi", AppResources.string.function_weather_title, AppResources.string.function_weather_desc, 1);
        addArgument(DocumentedFunction.ArgType.OPTION, "type", AppResources.string.function_weather_arg_param, false);
        addRawExample(String.format("$wi(%s)$°$wi(%s)$", "temp", "tempu"), AppResources.string.function_weather_example_temp);
        addRawExample(String.format("$wi(%s)$°$wi(%s)$", "flik", "tempu"), AppResources.string.function_weather_example_flik);
        addRawExample(String.format("$wi(%s)$°$wi(%s)$", "dpoint", "tempu"), AppResources.string.function_weather_example_dpoint);
        addRawExample(String.format("$wi(%s)$°$wi(%s)$", "fpoint", "tempu"), AppResources.string.function_weather_example_fpoint);
        addFunctionExample("cond", AppResources.string.function_weather_example_cond);
        addEnumExample(String.format("$wi(%s)$", "icon"), AppResources.string.function_weather_example_icon, EnumSet.allOf(WeatherIcon.class));
        addEnumExample(String.format("$wi(%s)$", "code"), AppResources.string.function_weather_example_code, EnumSet.allOf(WeatherCode.class));
        addRawExample(String.format("$wi(%s)$$li(spdu)$", "wspeed"), AppResources.string.function_weather_example_wspeed);
        addRawExample(String.format("$wi(%s)$mps", "wspeedm"), AppResources.string.function_weather_example_wspeedm);
        addRawExample(String.format("$wi(%s)$$tc(utf, b0)$$wi(%s)$", "wchill", "tempu"), AppResources.string.function_weather_example_wchill);
        addRawExample(String.format("$wi(%s)$", "wdir"), AppResources.string.function_weather_example_wdeg);
        addRawExample(String.format("$wi(%s)$mbar", "press"), AppResources.string.function_weather_example_press);
        addRawExample(String.format("$wi(%s)$%%", "hum"), AppResources.string.function_weather_example_hum);
        addRawExample(String.format("$wi(%s)$%%", "clouds"), AppResources.string.function_weather_example_clouds);
        addRawExample(String.format("$wi(%s)$", "uvindex"), AppResources.string.function_weather_example_uvindex);
        addRawExample(String.format("$wi(%s)$°C", "tempc"), AppResources.string.function_weather_example_tempc);
        addExamples();
    }

    @Override
    public Object evaluate(Iterator<Object> parameters, ParserState state) throws FunctionException {
        // Uses the same update flag 128 as the wf function, but with feature flag 8 where wf uses
        // 16; both are recorded only while tracking is on.
        if (state.shouldTrackFlags()) {
            state.addUpdateFlags(128L);
            state.addFeatureFlags(8);
        }
        try {
            String type = nextSanitizedString(parameters);
            WeatherData weather = state.getKContext().getLocation().getWeather();
            // The current conditions are fetched once before the type is checked, so every key
            // reads from this one snapshot.
            WeatherInstant now = weather.getCurrent();
            ContentLoader.init(state.getContext());

            if ("temp".equalsIgnoreCase(type)) {
                // temp is rounded Celsius in metric mode and is converted to Fahrenheit otherwise.
                // For example, 18.4 gives 18, or 65 in Fahrenheit (from 65.12). tempc always
                // returns rounded Celsius.
                if (isMetric(state)) {
                    return Math.round(now.getTemperature());
                } else {
                    return Math.round(UnitHelper.celsiusToFahrenheit(now.getTemperature()));
                }
            } else if ("tempc".equalsIgnoreCase(type)) {
                return Math.round(now.getTemperature());
            }

            // All other keys, including cond, icon, wspeed, press and hum, go to the shared
            // helper.
            return getWeatherValue(state.getKContext(), weather, now, type);
        }
        catch (NoSuchElementException e) {
            throw new FunctionException("Invalid number of arguments");
        }
    }

    @Override
    public int getIconRes() {
        return AppResources.drawable.ic_function_wi;
    }
}
