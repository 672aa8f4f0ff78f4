/*
 * Serves canned weather answers from a LoopbackServer, binds a location slot to get its
 * LocationBroker, asks it to update, and reads the stored weather back with $wi and $wf formulas.
 * Between requests the source in WeatherSettings is switched among the OWM, YRNO and ACCU sources.
 * weather.gov is called through its provider directly. WeatherSettings and the remote-config key
 * lists are process-wide, so each test sets them before making requests. The OWM JSON and met.no
 * XML are built by helpers, so timestamps can sit relative to the current time. The last test
 * checks that a WeatherResponse with forecasts is read back whole from a Parcel.
 */
package org.lansaza.lib.weather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

import okhttp3.mockwebserver.MockResponse;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lansaza.api.weather.model.WeatherCode;
import org.lansaza.api.weather.model.WeatherDailyForecast;
import org.lansaza.api.weather.model.WeatherHourlyForecast;
import org.lansaza.api.weather.model.WeatherInstant;
import org.lansaza.api.weather.model.WeatherRequest;
import org.lansaza.api.weather.model.WeatherResponse;
import org.lansaza.config.WeatherSettings;
import org.lansaza.lib.appsettings.viewmodel.WeatherProviderSettingsViewModel;
import org.lansaza.http.LoopbackServer;
import org.lansaza.lib.brokers.LocationBroker;
import org.lansaza.lib.location.LocationSlots;
import org.lansaza.lib.options.WeatherSource;
import org.lansaza.lib.remoteconfig.RemoteConfigHelper;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each weather service's answer, fetched for a location slot through the location broker and
 * the core service, becomes the current weather and forecast that formulas read.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherProvidersTest {

    /**
     * Current-weather answer; the formulas are expected to write its temp 21.4 as 21 and to use
     * its description as the condition.
     */
    private static final String OWM_NOW = "{\"cod\":200,\"name\":\"Rome\",\"weather\":[{\"id\":500,"
            + "\"main\":\"Rain\",\"description\":\"light rain\"}],\"main\":{\"temp\":21.4,\"pressure\":1012,"
            + "\"humidity\":60},\"wind\":{\"speed\":3,\"deg\":200},\"clouds\":{\"all\":75}}";
    /**
     * One daily entry; dt, min and max are filled in by owmDaily with String.format.
     */
    private static final String OWM_DAY = "{\"dt\":%d,\"temp\":{\"min\":%s,\"max\":%s},\"pressure\":1010,"
            + "\"humidity\":55,\"weather\":[{\"id\":800,\"main\":\"Clear\",\"description\":\"clear sky\"}],"
            + "\"speed\":2,\"deg\":90,\"clouds\":0}";

    private static String owmDaily() {
        // Timestamps are Unix seconds; the second entry is 86400 seconds (one day) later, so day 1
        // reads min 10 and max 18.
        long now = System.currentTimeMillis() / 1000;
        return "{\"cod\":\"200\",\"list\":[" + String.format(OWM_DAY, now, "12.0", "24.0") + ","
                + String.format(OWM_DAY, now + 86400, "10.0", "18.0") + "]}";
    }

    private static String owmHourly() {
        // The single hourly entry sits 30 hours after now; the test expects its 1.5 mm of 3-hour
        // rain as day 1's rain.
        long tomorrow = System.currentTimeMillis() / 1000 + 30 * 3600;
        return "{\"cod\":\"200\",\"list\":[{\"dt\":" + tomorrow + ",\"main\":{\"temp\":17.0,\"pressure\":1011,"
                + "\"humidity\":50},\"weather\":[{\"id\":500,\"description\":\"light rain\"}],"
                + "\"rain\":{\"3h\":1.5},\"clouds\":{\"all\":40},\"wind\":{\"speed\":2,\"deg\":100}}]}";
    }

    /**
     * A met.no time element has from and to attributes and a location body holding the values.
     */
    private static String metNoTime(String from, String to, String values) {
        return "<time datatype=\"forecast\" from=\"" + from + "\" to=\"" + to + "\"><location>" + values
                + "</location></time>";
    }

    /**
     * Each hour yields two time elements with the same instant: one with temperature, wind,
     * humidity, pressure and cloudiness, the other with precipitation and the symbol.
     */
    private static String metNoHour(String time, double temp, int symbol) {
        return metNoTime(time, time, "<temperature unit=\"celsius\" value=\"" + temp + "\"/>"
                + "<windDirection deg=\"200.0\"/><windSpeed mps=\"3.4\"/><humidity value=\"80.0\"/>"
                + "<pressure unit=\"hPa\" value=\"1012.0\"/><cloudiness percent=\"90.0\"/>")
                + metNoTime(time, time, "<precipitation unit=\"mm\" value=\"0.4\"/><symbol number=\"" + symbol + "\"/>");
    }

    /**
     * Joda pattern for the UTC timestamps written into the XML; the literal T and Z are quoted.
     */
    private static final String ISO = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /**
     * Three consecutive hourly entries; the assertions expect the current temperature 5.2 to be
     * written as 5, and day 0's max and min as 8 and 6.
     */
    public static final String MET_NO = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><weatherdata><product class=\"pointData\">"
            + metNoHour("2030-06-01T10:00:00Z", 5.2, 9)
            + metNoHour("2030-06-01T11:00:00Z", 6.0, 9)
            + metNoHour("2030-06-01T12:00:00Z", 8.0, 1)
            + "</product></weatherdata>";

    @Test
    public void openWeatherMapAndMetNoAnswersAreReadByFormulas() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The source and both key lists are set before any request is made.
        WeatherSettings.Companion.getInstance(app).setWeatherSource(WeatherSource.OWM);
        RemoteConfigHelper.setTestKeyList(RemoteConfigHelper.DATA_ALT_ONE_MAIN, "K1");
        RemoteConfigHelper.setTestKeyList(RemoteConfigHelper.DATA_ALT_ONE_RND, "K2");
        try (LoopbackServer server = new LoopbackServer()) {
            // The current-weather route refuses K1 with 401 and answers normally otherwise, so the
            // data is reached only if the second key is tried.
            server.on("/data/2.5/weather", r -> r.getPath().contains("APPID=K1")
                            ? new MockResponse().setResponseCode(401) : new MockResponse().setBody(OWM_NOW))
                    .on("/data/2.5/forecast/daily", owmDaily())
                    .on("/data/2.5/forecast", owmHourly())
                    .on("/weatherapi/locationforecast/2.0/classic", MET_NO);
            // requestUpdateWeather returns null when the update succeeds and an error message when
            // it fails, as the paid-provider test shows.
            LocationBroker broker = LocationSlots.bind("Rome", 41.9, 12.5, "Europe/Rome");

            // OpenWeatherMap: the first key is refused and the next one used
            assertNull(broker.requestUpdateWeather(1));
            // server.next() hands back the recorded requests in order: the refused K1 call first,
            // then the K2 retry.
            assertTrue(server.next().getPath().contains("APPID=K1"));
            assertTrue(server.next().getPath().contains("APPID=K2"));
            // tempc is the temperature rounded to a whole number, and cond reads the description
            // rather than main.
            assertEquals("21 light rain", LocationSlots.eval("$wi(tempc)$ $wi(cond)$"));
            // tomorrow's forecast, with the rain of its hours
            assertEquals("18 10 1.5", LocationSlots.eval("$wf(maxc, 1)$ $wf(minc, 1)$ $wf(rain, 1)$"));

            // After the source is switched, the same broker's next update goes to the met.no
            // route.
            WeatherSettings.Companion.getInstance(app).setWeatherSource(WeatherSource.YRNO);
            assertNull(broker.requestUpdateWeather(1));
            assertEquals("5 Drizzle", LocationSlots.eval("$wi(tempc)$ $wi(cond)$"));
            assertEquals("8 6", LocationSlots.eval("$wf(maxc, 0)$ $wf(minc, 0)$"));
            // the hour that holds now, from hourly entries around it
            DateTime hour = new DateTime(DateTimeZone.UTC).hourOfDay().roundFloorCopy();
            server.on("/weatherapi/locationforecast/2.0/classic", "<weatherdata><product>"
                    + metNoHour(hour.minusHours(1).toString(ISO), 3.0, 1) + metNoHour(hour.toString(ISO), 4.0, 1)
                    + metNoHour(hour.plusHours(1).toString(ISO), 9.0, 1) + "</product></weatherdata>");
            assertNull(broker.requestUpdateWeather(1));
            // The third argument counts hours from the one holding now: 0 gives the middle entry's
            // 4, 1 the next hour's 9, and the earlier hour's 3 is not read.
            assertEquals("4 9", LocationSlots.eval("$wf(tempc, 0, 0)$ $wf(tempc, 0, 1)$"));
        }
    }

    @Test
    public void weatherGovAnswerGivesTheCurrentWeather() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The points answer links to the forecast and grid-data URLs; the later routes match those
        // links' paths, so the provider's follow-up calls land on the loopback server.
        String grid = "https://api.weather.gov/gridpoints/TOP/31,80";
        try (LoopbackServer server = new LoopbackServer()) {
            server.on("/points/", "{\"properties\":{\"gridId\":\"TOP\",\"gridX\":31,\"gridY\":80,"
                            + "\"forecast\":\"" + grid + "/forecast\",\"forecastGridData\":\"" + grid + "\"}}")
                    .on("/gridpoints/TOP/31,80/forecast", "{\"properties\":{\"periods\":[{\"temperature\":50,"
                            + "\"icon\":\"https://api.weather.gov/icons/land/day/rain_showers?size=medium\","
                            + "\"shortForecast\":\"Rain Showers\",\"windDirection\":\"SW\",\"windSpeed\":\"10 mph\"}]}}")
                    .on("/gridpoints/TOP/31,80", "{\"properties\":{\"relativeHumidity\":{\"values\":"
                            + "[{\"validTime\":\"2000-01-01T00:00:00+00:00/P100Y\",\"value\":77}]}}}");
            // The provider is called directly, without a broker; its station id is
            // gridId/gridX,gridY.
            WeatherResponse response = new WeatherProviderWeatherGov().fetchWeather(app,
                    new WeatherRequest.Builder().latitude(39.0).longitude(-95.7).build());
            assertEquals("TOP/31,80", response.getStationId());
            // 50 °F converts to 10 °C: (50 − 32) × 5 / 9 = 10.
            assertEquals(10f, response.getCurrent().getTemperature(), 0.01f);
            assertEquals(WeatherCode.SHOWERS, response.getCurrent().getCode());
            assertEquals("Rain Showers", response.getCurrent().getCondition());
            // The compass direction SW is turned into 225 degrees, and humidity comes from the
            // single relativeHumidity value.
            assertEquals(225, response.getCurrent().getWindDeg());
            assertEquals(77, response.getCurrent().getHumidity());
        }
    }

    /**
     * The paid providers go through the app's backend only with a subscription from the weather
     * plug-in, which can't be read without the seed library: the update reports it, the licence
     * check fails and no call is made.
     */
    @Test
    public void paidProviderReportsTheFailedSubscriptionCheck() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WeatherSettings.Companion.getInstance(app).setWeatherSource(WeatherSource.ACCU);
        try (LoopbackServer server = new LoopbackServer()) {
            LocationBroker broker = LocationSlots.bind("Rome", 41.9, 12.5, "Europe/Rome");
            // The returned error text carries the subscription message instead of null.
            String error = broker.requestUpdateWeather(1);
            assertTrue(error, error.contains("Weather Subscription invalid or expired"));

            AtomicReference<Object> result = new AtomicReference<>();
            // validateProvider reports through a callback, held in an AtomicReference so the test
            // thread can read it; the Kotlin function type must return Unit.
            new WeatherProviderSettingsViewModel().validateProvider(app, WeatherSource.ACCU, r -> {
                result.set(r);
                return Unit.INSTANCE;
            });
            // Polls up to 100 × 50 ms, five seconds in all; if the callback never arrives, result
            // stays null and the check below fails on the text "null".
            for (int i = 0; i < 100 && result.get() == null; i++) {
                Thread.sleep(50);
            }
            assertTrue(String.valueOf(result.get()), String.valueOf(result.get()).contains("Weather Subscription invalid or expired"));
            // The server counted no requests, so neither the update nor the validation reached the
            // network.
            assertEquals(0, server.requestCount());
        }
    }

    @Test
    public void aResponseWithItsForecastsComesBackFromItsParcel() {
        WeatherDailyForecast today = new WeatherDailyForecast();
        today.setTempMax(24f);
        today.setFeelsLike(26f);
        WeatherDailyForecast tomorrow = new WeatherDailyForecast();
        tomorrow.setCode(WeatherCode.CLEAR);
        WeatherInstant now = new WeatherInstant();
        now.setFeelsLike(21f);
        WeatherHourlyForecast hour = new WeatherHourlyForecast();
        hour.setFeelsLike(19f);
        // Two daily and two hourly forecasts, one hourly entry left at its defaults, so arrays and
        // default-valued entries are both written and read back.
        WeatherResponse response = new WeatherResponse.Builder(now)
                .setForecast(new WeatherDailyForecast[]{today, tomorrow})
                .setHourlyForecast(new WeatherHourlyForecast[]{hour, new WeatherHourlyForecast()})
                .setValidUntil(1234L).build();
        Parcel parcel = Parcel.obtain();
        response.writeToParcel(parcel, 0);
        // createFromParcel reads from the current position, so the parcel is rewound to 0 after
        // writing.
        parcel.setDataPosition(0);
        WeatherResponse read = WeatherResponse.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The comparisons rely on equals of the model types to compare the fields read back.
        assertEquals(now, read.getCurrent());
        assertArrayEquals(response.getForecast(), read.getForecast());
        assertArrayEquals(response.getHourlyForecast(), read.getHourlyForecast());
        assertEquals(1234L, read.getValidUntil());
    }
}
