/*
 * Implements the wf expression function, which reads a forecast value for a day and, optionally,
 * an hour. evaluate records flags and reads the type, the day index and an optional hour offset.
 * It looks up an hourly entry when an hour is given and otherwise falls back to the daily entry.
 * It answers temperature, rain and validity-time keys itself and hands every other key to the
 * parent's shared getWeatherValue. Argument and lookup failures surface as FunctionException with
 * a short message.
 */
package org.lansaza.lib.parser.functions;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.lansaza.api.weather.model.WeatherCode;
import org.lansaza.api.weather.model.WeatherCondition;
import org.lansaza.api.weather.model.WeatherDailyForecast;
import org.lansaza.api.weather.model.WeatherHourlyForecast;
import org.lansaza.api.weather.model.WeatherIcon;
import org.lansaza.api.weather.model.WeatherRainInfo;
import org.lansaza.lib.ContentLoader;
import org.lansaza.lib.location.LocationData;
import org.lansaza.lib.parser.ParserState;
import org.lansaza.lib.utils.UnitHelper;
import org.lansaza.lib.weather.WeatherData;

import res.AppResources;

/**
 * Function to retrieve forecast weather data
 *
 * $wf(STRING,INT,[INT])
 *
 * STRING: weather info requested ( temp | max | min | rain | cond | icon | code )
 * INT: forecast sheet requested ( 0 = today, 1 = tomorrow, .. )
 * INT: forecast hourly index ( 0 = now, 1 = one hour next, .. )
 */
public class WeatherForecastFunction extends WeatherFunction {

    /**
     * Type keys matched case-insensitively in evaluate and also used to build the help examples.
     * The keys ending in c return unconverted Celsius values.
     */
    private final static String MIN_KEY = "min";
    private final static String MAX_KEY = "max";
    private final static String MIN_C_KEY = "minc";
    private final static String MAX_C_KEY = "maxc";
    private final static String RAIN_C_KEY = "rainc";
    private final static String RAIN_KEY = "rain";
    private final static String START_KEY = "start";
    private final static String END_KEY = "end";


    /**
     * Constructor
     */
    public WeatherForecastFunction() {
        super("wf", AppResources.string.function_forecast_title, AppResources.string.function_forecast_desc, 2, 3);
        addArgument(DocumentedFunction.ArgType.OPTION, "type",AppResources.string.function_weather_arg_param, false);
        addArgument(DocumentedFunction.ArgType.NUMBER, "day", AppResources.string.function_forecast_arg_index, false);
        addArgument(DocumentedFunction.ArgType.NUMBER, "hours", AppResources.string.function_forecast_arg_hours, true);
        addRawExample(String.format("$wf(%s, 0)$°$wi(%s)$", MIN_KEY, "tempu"), AppResources.string.function_forecast_example_temp_min);
        addRawExample(String.format("$wf(%s, 0)$°$wi(%s)$", MAX_KEY, "tempu"), AppResources.string.function_forecast_example_temp_max);
        addRawExample(String.format("$wf(%s, 0)$", "cond"), AppResources.string.function_forecast_example_cond);
        addEnumExample(String.format("$wf(%s, 0)$", "icon"), AppResources.string.function_forecast_example_icon, EnumSet.allOf(WeatherIcon.class));
        addEnumExample(String.format("$wf(%s, 0)$", "code"), AppResources.string.function_forecast_example_code, EnumSet.allOf(WeatherCode.class));
        addRawExample(String.format("$wf(%s, 0)$%%", RAIN_C_KEY), AppResources.string.function_forecast_example_chance);
        addRawExample(String.format("$wf(%s, 0)$mm", RAIN_KEY), AppResources.string.function_forecast_example_rain);
        addRawExample(String.format("$wf(%s, 0, 0)$°$wi(%s)$", "temp", "tempu"), AppResources.string.function_forecast_hourly_example_temp);
        addRawExample(String.format("$wf(%s, 0, 3)$", "cond"), AppResources.string.function_forecast_hourly_example_cond);
        // The start and end keys return DateTime values, so this example feeds them into df to
        // render a time range.
        addRawExample(String.format("$df(\"hh:mma\", wf(%s, 0, 4))$ - $df(\"hh:mma\", wf(%s, 0, 4))$", START_KEY, END_KEY), AppResources.string.function_forecast_hourly_example_valid);
        addRawExample(String.format("$wf(%s, 0, 12)$%%", RAIN_C_KEY), AppResources.string.function_forecast_hourly_example_chance);
        addRawExample(String.format("$wf(%s, 0)$$tc(utf, b0)$$wi(%s)$", "wchill", "tempu"), AppResources.string.function_weather_example_wchill);
        addRawExample(String.format("$wf(%s, 0)$$li(spdu)$", "wspeed"), AppResources.string.function_weather_example_wspeed);
        addRawExample(String.format("$wf(%s, 0)$mps", "wspeedm"), AppResources.string.function_weather_example_wspeedm);
        addRawExample(String.format("$wf(%s, 0)$", "wdir"), AppResources.string.function_weather_example_wdeg);
        addRawExample(String.format("$wf(%s, 0)$%%", "hum"), AppResources.string.function_weather_example_hum);
        addRawExample(String.format("$wf(%s, 0)$%%", "clouds"), AppResources.string.function_weather_example_clouds);
        addRawExample(String.format("$wf(%s, 0)$mbar", "press"), AppResources.string.function_weather_example_press);
        addRawExample(String.format("$wf(%s, 0)$°C", MIN_C_KEY), AppResources.string.function_forecast_example_temp_min);
        addRawExample(String.format("$wf(%s, 0)$°C", MAX_C_KEY), AppResources.string.function_forecast_example_temp_max);
    }

    @Override
    public Object evaluate(Iterator<Object> parameters, ParserState state) throws FunctionException {
        // Flags are recorded only while the parser state is tracking them. This is the same update
        // flag 128 the wi function adds, but with feature flag 16 where wi uses 8.
        if (state.shouldTrackFlags()) {
            state.addUpdateFlags(128L);
            state.addFeatureFlags(16);
        }
        try {
            String type = nextSanitizedString(parameters);
            int index = nextInt(parameters);
            // -1 means no hour offset was given, which selects the daily forecast.
            int hourly = -1;
            if (parameters.hasNext()) {
                hourly = nextInt(parameters);
            }
            // ContentLoader is initialised with the Android context before any weather data is
            // read.
            ContentLoader.init(state.getContext());
            LocationData location = state.getKContext().getLocation();
            WeatherData weather = location.getWeather();
            WeatherCondition forecast = null;
            WeatherRainInfo rainInfo = null;

            if (hourly >= 0) {
                // Hourly entries form one flat list of 24 per day, so day 1 with hour 3 reads
                // entry 27.
                WeatherHourlyForecast hf = weather.getHourlyAt((24*index)+hourly);
                forecast = hf;
                rainInfo = hf;
            }

            // A null hourly entry falls back to the daily forecast for the same day, so the key
            // handling below must cope with either type. rainInfo is always set to the same object
            // as forecast.
            if (forecast == null) {
                WeatherDailyForecast df = weather.getForecastAt(index);
                forecast = df;
                rainInfo = df;
            }

            if (MAX_KEY.equalsIgnoreCase(type)) {
                // A daily entry uses the day's extremes for max and min, while an hourly entry has
                // a single temperature that serves both. Values are Celsius, converted to
                // Fahrenheit when the state is not metric, then rounded. For example, 21.6 gives
                // 22, or 71 in Fahrenheit (from 70.88).
                float value = forecast instanceof WeatherDailyForecast ? ((WeatherDailyForecast)forecast).getTempMax() : forecast.getTemperature();
                return Math.round(isMetric(state) ? value : UnitHelper.celsiusToFahrenheit(value));
            } else if (MIN_KEY.equalsIgnoreCase(type)) {
                float value = forecast instanceof WeatherDailyForecast ? ((WeatherDailyForecast)forecast).getTempMin() : forecast.getTemperature();
                return Math.round(isMetric(state) ? value : UnitHelper.celsiusToFahrenheit(value));
            } else if ("temp".equalsIgnoreCase(type)) {
                float value = forecast.getTemperature();
                return Math.round(isMetric(state) ? value : UnitHelper.celsiusToFahrenheit(value));
            } else if (RAIN_C_KEY.equalsIgnoreCase(type)) {
                return rainInfo.getRainChance();
            } else if (RAIN_KEY.equalsIgnoreCase(type)) {
                return rainInfo.getRain();
            } else if ("tempc".equalsIgnoreCase(type)) {
                // tempc, maxc and minc return the rounded value without conversion, whatever the
                // unit setting.
                return Math.round(forecast.getTemperature());
            } else if (MAX_C_KEY.equalsIgnoreCase(type)) {
                return Math.round(forecast instanceof WeatherDailyForecast ? ((WeatherDailyForecast)forecast).getTempMax() : forecast.getTemperature());
            } else if (MIN_C_KEY.equalsIgnoreCase(type)) {
                return Math.round(forecast instanceof WeatherDailyForecast ? ((WeatherDailyForecast)forecast).getTempMin() : forecast.getTemperature());
            } else if (START_KEY.equalsIgnoreCase(type)) {
                // Hourly entries carry their own start and end instants, which are read as UTC and
                // shown in the location's time zone.
                if (forecast instanceof WeatherHourlyForecast) {
                    return new DateTime(((WeatherHourlyForecast)forecast).getStartTime(), DateTimeZone.UTC).withZone(location.getTimeZone());
                }
                // A daily entry spans the whole local day. Start is midnight, index days after the
                // location's current date; end below is 23:59:00 of that same day.
                return location.getDateTime().plusDays(index).withMillisOfSecond(0).withSecondOfMinute(0).withHourOfDay(0).withMinuteOfHour(0);
            } else if (END_KEY.equalsIgnoreCase(type)) {
                if (forecast instanceof WeatherHourlyForecast) {
                    return new DateTime(((WeatherHourlyForecast)forecast).getEndTime(), DateTimeZone.UTC).withZone(location.getTimeZone());
                }
                return location.getDateTime().plusDays(index).withMillisOfSecond(0).withSecondOfMinute(0).withHourOfDay(23).withMinuteOfHour(59);
            }
            // Any key not handled above, such as cond, icon, wspeed or hum, is resolved by the
            // shared helper against the chosen entry.
            return getWeatherValue(state.getKContext(), weather, forecast, type);
        } catch (NoSuchElementException e) {
            throw new FunctionException("Invalid number of arguments");
        } catch (NumberFormatException e) {
            throw new FunctionException("Invalid index");
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new FunctionException("Forecast not available");
        } catch (ClassCastException e) {
            throw new FunctionException("Invalid type or index");
        }
    }

    @Override
    public int getIconRes() {
        return AppResources.drawable.ic_function_wf;
    }
}
