/*
 * Supplies a LocationData whose getters return fixed sample values. The constructor builds weather
 * with one current condition and ten identical daily forecasts, plus a fixed address; coordinates,
 * altitude and speed are constants returned by overrides. The base fields stay at their defaults,
 * so LocationData methods that read fields directly, such as hasLocation, isComplete and toString,
 * still see zero coordinates and no stored address or weather, and the update methods fail their
 * location check.
 */
package org.lansaza.lib.location;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.MutableDateTime;
import org.lansaza.api.weather.model.WeatherCode;
import org.lansaza.api.weather.model.WeatherDailyForecast;
import org.lansaza.api.weather.model.WeatherInstant;
import org.lansaza.lib.weather.WeatherData;

public class MockLocationData extends LocationData {

    private WeatherData weatherData;
    private AddressData addressData;

    public MockLocationData() {
        // Not GPS, so matchesOptions compares coordinates rather than auto-matching GPS
        // options.
        super(false);
        // The default locale's language is stored in the sample weather.
        String lang = Locale.getDefault().getLanguage();
        WeatherInstant weatherInstant = new WeatherInstant(
                "Clear",
                90,
                180.0f,
                1000.0f,
                80,
                WeatherCode.CLEAR,
                18.0f,
                10,
                5,
                null);
        // nCopies repeats one forecast object, so all ten array slots refer to the same instance.
        WeatherDailyForecast[] forecasts = Collections.nCopies(10,
                new WeatherDailyForecast(
                        "Clear",
                        90,
                        180.0f,
                        1000.0f,
                        80,
                        WeatherCode.CLEAR,
                        10.0f,
                        10.0f,
                        20,
                        10.0f,
                        20,
                        5,
                        null)
        ).toArray(new WeatherDailyForecast[0]);
        // Its coordinates equal those returned by getLatitude and getLongitude below.
        weatherData = new WeatherData(
                0l,
                0l,
                37.864836523,
                -120.504673874,
                "Sample",
                "NullProvider",
                lang,
                "Sample",
                weatherInstant,
                forecasts,
                null
        );

        addressData = new MockAddressData();
    }

    /**
     * Returns the sample address built in the constructor, never the base class's field.
     */
    @NonNull
    @Override
    public AddressData getAddress() {
        return addressData;
    }

    @Override
    public double getAltitude() {
        return 10d;
    }

    @Override
    public double getLatitude() {
        return 37.864836523d;
    }

    @Override
    public double getLongitude() {
        return -120.504673874d;
    }

    /**
     * Constant speed; updateFromLocation does not change it, since this getter ignores the field.
     */
    @Override
    public float getSpeed() {
        return 39.33952f;
    }

    @NonNull
    @Override
    public WeatherData getWeather() {
        return weatherData;
    }

    /**
     * Fixed address whose coordinates match the outer class's, so address and location agree.
     */
    private static class MockAddressData extends AddressData {

        @Override
        public String getAddress() {
            return "11249, Business Center Road";
        }

        @Override
        public String getAdminArea() {
            return "CA";
        }

        @Override
        public String getCountry() {
            return "United States";
        }

        @Override
        public String getCountryCode() {
            return "US";
        }

        @Override
        public double getLatitude() {
            return 37.864836523d;
        }

        @Override
        public String getLocality() {
            return "Hill Valley";
        }

        @Override
        public double getLongitude() {
            return -120.504673874d;
        }

        @Override
        public String getPostalCode() {
            return "95420";
        }
    }

    private static class MockAstroData extends AstroData {

        public MockAstroData(DateTime dateTime) {
            super(dateTime);
        }

        @Override
        public DateTime getDawn() {
            MutableDateTime date = new MutableDateTime();
            date.setHourOfDay(7);
            return date.toDateTime();
        }

        @Override
        public DateTime getDusk() {
            MutableDateTime date = new MutableDateTime();
            date.setHourOfDay(19);
            return date.toDateTime();
        }
    }
}
