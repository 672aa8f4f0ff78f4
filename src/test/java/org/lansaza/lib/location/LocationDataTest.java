/*
 * Tests location data in two parts. A broker's background refresh fills a slot's address, weather
 * and air quality from services answered by a loopback server, and the formulas then read them.
 * Sunrise, sunset and moon figures for London are computed locally, with no server. After the
 * refresh, server routes are replaced with 500 errors to show that earlier data is kept.
 */
package org.lansaza.lib.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import okhttp3.mockwebserver.MockResponse;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lansaza.config.WeatherSettings;
import org.lansaza.http.LoopbackServer;
import org.lansaza.lib.brokers.LocationBroker;
import org.lansaza.lib.options.ReverseGeocoderSource;
import org.lansaza.lib.options.WeatherSource;
import org.lansaza.lib.remoteconfig.RemoteConfigHelper;
import org.lansaza.lib.weather.WeatherProvidersTest;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationDataTest {

    /**
     * Package visible so other tests can reuse this reverse geocoding answer.
     */
    static final String OSM_ROME = "{\"address\":{\"road\":\"Via del Corso\",\"suburb\":\"Trevi\","
            + "\"city\":\"Rome\",\"state\":\"Lazio\",\"postcode\":\"00186\",\"country\":\"Italy\",\"country_code\":\"it\"}}";

    /**
     * The location broker's refresh fetches the slot's address, weather and air quality, which
     * formulas read; when the services then fail, the errors are reported and the data stays.
     */
    @Test
    public void slotRefreshFetchesAddressWeatherAndAirQualityAndKeepsThemOnErrors() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WeatherSettings settings = WeatherSettings.Companion.getInstance(app);
        settings.setReverseGeocoderSource(ReverseGeocoderSource.OSM);
        settings.setWeatherSource(WeatherSource.YRNO);
        // The air quality route answers with data only when the request ends with token=T1, the
        // key set here.
        RemoteConfigHelper.setTestKeyList(RemoteConfigHelper.DATA_ALT_FIVE_MAIN, "T1");
        try (LoopbackServer server = new LoopbackServer()) {
            server.on("/reverse", OSM_ROME)
                    .on("/weatherapi/locationforecast/2.0/classic", WeatherProvidersTest.MET_NO)
                    .on("/feed/geo:41.9", r -> new MockResponse().setBody(r.getPath().endsWith("token=T1")
                            ? "{\"status\":\"ok\",\"data\":{\"aqi\":42,\"city\":{\"name\":\"Roma\"},"
                            + "\"iaqi\":{\"no2\":{\"v\":9.5},\"pm25\":{\"v\":42}},\"time\":{\"v\":1700000000}}}"
                            : "{\"status\":\"error\",\"data\":\"Invalid key\"}"));
            LocationBroker broker = LocationSlots.bind("Rome", 41.9, 12.5, "Europe/Rome");

            // a preset reads slot 1, then the refresh fills it
            assertEquals("", LocationSlots.eval("$li(loc)$"));
            // Enabling background updates refreshes the slot. The next line already reads the
            // address, so the refresh has finished by then.
            broker.setBackgroundEnabled(true);
            assertEquals("Rome Trevi Italy Via del Corso", LocationSlots.eval("$li(loc)$ $li(neigh)$ $li(country)$ $li(addr)$"));
            // The temperature comes from the MET_NO fixture served on the forecast path.
            assertEquals("5", LocationSlots.eval("$wi(tempc)$"));
            // Index, station name and NO2 value come from the JSON that the T1 token unlocks.
            assertEquals("42 Roma 9.5", LocationSlots.eval("$aq(index)$ $aq(station)$ $aq(no2)$"));

            MockResponse error = new MockResponse().setResponseCode(500);
            // Registering a route again replaces its answer, so both services now fail with 500.
            server.on("/reverse", r -> error).on("/weatherapi/locationforecast/2.0/classic", r -> error);
            assertNotNull(broker.requestUpdateWeather(1));
            // Failed updates return a non-null result, and the values already in the slot stay as
            // they were.
            assertNotNull(broker.requestUpdate(1));
            assertEquals("5 Rome", LocationSlots.eval("$wi(tempc)$ $li(loc)$"));
        }
    }

    /** Sun and moon of London on the 2024 June solstice, against the published times. */
    @Test
    public void sunAndMoonOfAKnownDay() {
        DateTimeZone london = DateTimeZone.forID("Europe/London");
        // The astro figures are computed from the coordinates and the zone set on the next line.
        LocationData location = new LocationData(false);
        location.setLocation(51.5074, -0.1278, "Europe/London");
        // Asked at local noon, so sunrise and sunset fall on the same local day.
        AstroData astro = location.getAstroData(new DateTime(2024, 6, 21, 12, 0, london));
        assertMinutesFrom(new DateTime(2024, 6, 21, 4, 43, london), astro.getSunrise());
        assertMinutesFrom(new DateTime(2024, 6, 21, 21, 21, london), astro.getSunset());
        // full moon at 01:08 UTC on June 22
        assertTrue(String.valueOf(astro.getMoonIllumination()), astro.getMoonIllumination() >= 95);
        assertTrue(String.valueOf(astro.getMoonAge()), astro.getMoonAge() >= 13 && astro.getMoonAge() <= 15);

        // on the December solstice London's noon is noon UTC
        astro = location.getAstroData(new DateTime(2024, 12, 21, 12, 0, london));
        assertMinutesFrom(new DateTime(2024, 12, 21, 8, 4, london), astro.getSunrise());
        assertMinutesFrom(new DateTime(2024, 12, 21, 15, 54, london), astro.getSunset());
    }

    private static void assertMinutesFrom(DateTime expected, DateTime actual) {
        // Allows three minutes either way: 3 × 60000 = 180000 ms of absolute difference.
        assertTrue(expected + " / " + actual, Math.abs(expected.getMillis() - actual.getMillis()) <= 3 * 60000);
    }
}
