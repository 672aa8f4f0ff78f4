/*
 * Writes location slot 1 into the weather settings as a small JSON place and makes the Robolectric
 * application answer a bind to the core service with that service's own binder. It then replaces
 * the broker manager so that a new location broker binds. Tests call bind first and eval after it.
 * The preset in eval sets the root's config_location to ALT1, which the class comment ties to slot
 * 1, so the formulas read the place that bind stored.
 */
package org.lansaza.lib.location;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.Locale;

import org.lansaza.config.WeatherSettings;
import org.lansaza.lib.KContext;
import org.lansaza.lib.RenderContext;
import org.lansaza.lib.brokers.BrokerManager;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.LocationBroker;
import org.lansaza.lib.parser.TemplateParser;
import org.lansaza.lib.services.CoreService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Location slot 1 set to a fixed place in the weather settings, served by the core service that
 * the location broker binds, and read by formulas of a preset whose root uses slot 1.
 */
public final class LocationSlots {

    /**
     * Only static helpers are offered, so no instance is ever made.
     */
    private LocationSlots() {
    }

    /** Sets slot 1 to the place, binds the core service and returns the location broker. */
    public static LocationBroker bind(String name, double lat, double lon, String zone) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Locale.US makes %f write a decimal point, so 51.5 becomes 51.500000 in every locale and
        // the JSON still parses. The name and zone go in unescaped, so they must not contain
        // quotes.
        WeatherSettings.Companion.getInstance(app).setLocation(1, String.format(Locale.US,
                "{\"name\":\"%s\",\"latitude\":%f,\"longitude\":%f,\"timezoneid\":\"%s\"}", name, lat, lon, zone));
        IBinder binder = Robolectric.buildService(CoreService.class).create().get()
                .onBind(new Intent(app, CoreService.class));
        // The binder has to be registered before the broker is built, so that the bind made by the
        // new broker gets this binder and not a missing one.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), binder);
        // The broker manager lives as long as the process; each test starts from a new one
        Field instance = BrokerManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static field makes getInstance on the next line build a new manager on this
        // test's Application.
        instance.set(null, null);
        LocationBroker broker = (LocationBroker) BrokerManager.getInstance(app).getBroker(BrokerType.LOCATION);
        // Running the queued main-thread work delivers the service connection, so the broker is
        // connected before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return broker;
    }

    /** Evaluates the formula text in a preset whose root reads location slot 1. */
    public static String eval(String text) {
        RenderContext ctx = new RenderContext.RenderContextBuilder(RuntimeEnvironment.getApplication())
                .withPresetJson("{\"preset_root\":{\"config_location\":\"ALT1\"}}").build();
        // The root's render module, cast to KContext, is the context the formula is evaluated in,
        // so location functions see the root's config_location.
        return new TemplateParser((KContext) ctx.getRenderModule(null)).setText(text).evaluate();
    }
}
