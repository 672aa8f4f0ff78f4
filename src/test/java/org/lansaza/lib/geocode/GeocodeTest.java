/*
 * Tests for reverse geocoding into a location slot and for place search with time zone lookup. A
 * loopback server answers each service's path with a fixed JSON. LocationSlots binds a slot at
 * Rome's coordinates. After broker updates, formula texts read what the selected geocoder source
 * returned. The test keys set in RemoteConfigHelper show up as query parameters on the recorded
 * requests.
 */
package org.lansaza.lib.geocode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Result;
import kotlin.Unit;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lansaza.config.WeatherSettings;
import org.lansaza.http.LoopbackServer;
import org.lansaza.lib.appsettings.utils.PlaceFinder;
import org.lansaza.lib.appsettings.viewmodel.LocationPickerSettingsViewModel;
import org.lansaza.lib.brokers.LocationBroker;
import org.lansaza.lib.location.LocationSlots;
import org.lansaza.lib.options.LocationPreference;
import org.lansaza.lib.options.ReverseGeocoderSource;
import org.lansaza.lib.remoteconfig.RemoteConfigHelper;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeocodeTest {

    /**
     * A single geocoding result whose components give the locality, the country with short code
     * IT, a route and a street number.
     */
    private static final String GOOGLE_ROME = "{\"status\":\"OK\",\"results\":[{\"geometry\":{\"location\":"
            + "{\"lat\":41.9,\"lng\":12.5}},\"address_components\":["
            + "{\"long_name\":\"Rome\",\"short_name\":\"Rome\",\"types\":[\"locality\",\"political\"]},"
            + "{\"long_name\":\"Italy\",\"short_name\":\"IT\",\"types\":[\"country\",\"political\"]},"
            + "{\"long_name\":\"Via del Corso\",\"short_name\":\"Via del Corso\",\"types\":[\"route\"]},"
            + "{\"long_name\":\"12\",\"short_name\":\"12\",\"types\":[\"street_number\"]}]}]}";
    /**
     * The reverse geocoder's answer uses Italian names, so the formula output shows which service
     * filled the slot.
     */
    private static final String OSM_ROMA = "{\"address\":{\"road\":\"Via del Corso\",\"city\":\"Roma\","
            + "\"state\":\"Lazio\",\"country\":\"Italia\",\"country_code\":\"it\"}}";

    /**
     * The slot's address comes from Google Maps with the key from remote config, and AUTO falls
     * back from the system geocoder, which knows no address here, to OSM.
     */
    @Test
    public void googleAndAutoReverseGeocodingGiveTheAddressFormulasRead() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WeatherSettings settings = WeatherSettings.Companion.getInstance(app);
        // Sets the main maps key to G1, which must appear as the key parameter of the geocoding
        // request.
        RemoteConfigHelper.setTestKeyList("google_maps_key_main", "G1");
        try (LoopbackServer server = new LoopbackServer()) {
            server.on("/maps/api/geocode/json", GOOGLE_ROME).on("/reverse", OSM_ROMA);
            LocationBroker broker = LocationSlots.bind("Rome", 41.9, 12.5, "Europe/Rome");
            // The slot is empty until a request updates it.
            assertEquals("", LocationSlots.eval("$li(loc)$"));

            settings.setReverseGeocoderSource(ReverseGeocoderSource.GOOGLE_MAPS);
            // requestUpdate returns null when the update succeeded.
            assertNull(broker.requestUpdate(1));
            RecordedRequest google = server.next();
            // The request carries the slot's latitude in latlng and ends with the key from remote
            // config.
            assertTrue(google.getPath(), google.getPath().startsWith("/maps/api/geocode/json?latlng=41.9") && google.getPath().endsWith("&key=G1"));
            // The address puts the street number before the route, giving "12 Via del Corso". The
            // ccode formula gives the short code IT.
            assertEquals("Rome IT 12 Via del Corso", LocationSlots.eval("$li(loc)$ $li(ccode)$ $li(addr)$"));

            settings.setReverseGeocoderSource(ReverseGeocoderSource.AUTO);
            assertNull(broker.requestUpdate(1));
            // With AUTO the system geocoder finds no address, so the second service's Italian
            // locality and country names end up in the slot.
            assertEquals("Roma Italia Via del Corso", LocationSlots.eval("$li(loc)$ $li(country)$ $li(addr)$"));
        }
    }

    /** Place search gives the places the first service finds; the time zone lookup gives a zone. */
    @Test
    public void placeSearchAndTimeZoneLookup() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        RemoteConfigHelper.setTestKeyList("tz_search_timezonedb", "TZ1");
        try (LoopbackServer server = new LoopbackServer()) {
            // Three features: two cities named Rome and one street. Coordinates are ordered
            // longitude first, then latitude.
            server.on("/api/?q=Rome", "{\"features\":["
                            + "{\"geometry\":{\"coordinates\":[12.48,41.89]},\"properties\":{\"osm_value\":\"city\",\"name\":\"Rome\",\"country\":\"Italy\"}},"
                            + "{\"geometry\":{\"coordinates\":[-85.16,34.25]},\"properties\":{\"osm_value\":\"city\",\"name\":\"Rome\",\"state\":\"Georgia\",\"country\":\"United States\"}},"
                            + "{\"geometry\":{\"coordinates\":[12.4,41.9]},\"properties\":{\"osm_value\":\"street\",\"name\":\"Via Roma\"}}]}")
                    .on("/v2.1/get-time-zone?key=TZ1", "{\"status\":\"OK\",\"zoneName\":\"Europe/Rome\"}");

            PlaceFinder finder = PlaceFinder.INSTANCE;
            // The providers are tried in this order, with at most 5 results.
            List<LocationPreference> places = finder.search(app, "Rome", Locale.ENGLISH, 5, Arrays.asList(
                    finder.getPROVIDER_KOMOOT(), finder.getPROVIDER_NOMINATIM(), finder.getPROVIDER_HERE(), finder.getPROVIDER_GOOGLE()));
            // The street feature is left out, so only the two cities remain.
            assertEquals(2, places.size());
            // Each name joins the place name with its state, when present, and its country.
            assertEquals("Rome, Italy", places.get(0).getLocationName());
            // 41.89 is the second coordinate, so the latitude is read from index 1.
            assertEquals(41.89, places.get(0).getLatitude(), 1e-6);
            assertEquals("Rome, Georgia, United States", places.get(1).getLocationName());

            AtomicReference<Object> result = new AtomicReference<>();
            // computeTZ answers through a callback, possibly later on the main looper, so the
            // result is held in an AtomicReference.
            new LocationPickerSettingsViewModel().computeTZ(app, places.get(0), r -> {
                result.set(r);
                return Unit.INSTANCE;
            });
            // Up to 100 polls, 50 ms apart, idling the main looper each time, so the wait lasts
            // about 5 seconds.
            for (int i = 0; i < 100 && result.get() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // From Java the callback may receive a boxed kotlin Result. Its unbox-impl method
            // returns the wrapped value, the TimeZone.
            Object zone = result.get() instanceof Result ? Result.class.getMethod("unbox-impl").invoke(result.get()) : result.get();
            assertEquals("Europe/Rome", ((TimeZone) zone).getID());
        }
    }
}
