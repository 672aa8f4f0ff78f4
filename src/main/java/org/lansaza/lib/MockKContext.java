/*
 * Gives a preview-mode KContext: a fixed screen size, a fixed clock, a mock location and no
 * globals, with the render modules, preset info, font host and Android context taken from a
 * wrapped parent context. The constructor records the real screen size as the source size and then
 * sets portrait orientation, so the logical size is always set before first use. Callers can call
 * setOrientation later to swap the logical width and height. isPreview always returns true, so
 * consumers can tell this context apart from a live one.
 */
package org.lansaza.lib;

import android.content.Context;
import android.graphics.Point;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.lansaza.lib.brokers.Broker;
import org.lansaza.lib.brokers.BrokerManager;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.CalendarBroker;
import org.lansaza.lib.location.LocationData;
import org.lansaza.lib.location.MockLocationData;
import org.lansaza.lib.render.GlobalsContext;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.utils.ScreenMetrics;
import org.lansaza.lib.utils.ScreenUtils;

public class MockKContext implements KContext {
    private static final String TAG = Logger.tagFor(MockKContext.class);
    private final KContext parentContext;
    private final ScreenState screenInfo = new ScreenState();
    /**
     * The same instance is returned by every getLocation call for the life of this context.
     */
    private MockLocationData location = new MockLocationData();


    /**
     * Logical preview size in portrait; landscape uses the same two numbers swapped.
     */
    private static final int PORTRAIT_WIDTH = 540;
    private static final int PORTRAIT_HEIGHT = 960;

    public MockKContext(@androidx.annotation.NonNull KContext context) {

        this.parentContext = context;
        Point screenSize = ScreenMetrics.loadScreenSize(context.getAndroidContext(), false);
        screenInfo.setSourceSize(screenSize.x, screenSize.y);
        // Needed so screenInfo has a target size before any caller reads it.
        setOrientation(Orientation.PORTRAIT);
    }

    /**
     * Landscape gives a 960x540 target and any other value gives 540x960, so a null orientation
     * falls back to portrait.
     */
    public void setOrientation(Orientation orientation) {
        if (orientation == Orientation.LANDSCAPE) {
            screenInfo.setSize(PORTRAIT_HEIGHT, PORTRAIT_WIDTH);
        } else {
            screenInfo.setSize(PORTRAIT_WIDTH, PORTRAIT_HEIGHT);
        }
    }

    @Override
    public double toPixels(double dp) {
        // Scales dp against a 720-unit reference width of the real screen, then applies the
        // preview scale, e.g. a 1080-pixel-wide screen, 10 dp and a scale of 1 give 1080 / 720 *
        // 10 = 15 pixels.
        return ScreenUtils.INSTANCE.getScreenWidth(getAndroidContext()) / 720.0 * dp *
                screenInfo.getScaleValue();
    }

    @Override
    public Broker getBroker(BrokerType type) {
        BrokerManager registry = BrokerManager.getInstance(getAndroidContext());
        // The calendar broker is built fresh on each call, with a null second argument; every
        // other type comes from the shared registry.
        if (type == BrokerType.CALENDAR) {
            return new CalendarBroker(registry, null);
        }
        return BrokerManager.getInstance(getAndroidContext()).getBroker(type);
    }

    @Override
    public RenderModule getRenderModule(String name) {
        return parentContext.getRenderModule(name);
    }

    /**
     * Intentionally empty: a preview has nothing to redraw on request.
     */
    @Override
    public void invalidate() {
    }

    @Override
    public ScreenState getScreenState() {
        return screenInfo;
    }

    @Override
    public DateTime getNow() {
        // Every call returns the same fixed instant in a fixed zone, so preview output does not
        // depend on the device clock.
        DateTimeZone timeZone = DateTimeZone.forID("America/Los_Angeles");
        return new DateTime(1955, 11, 12, 22, 04, 30, timeZone);
    }

    @Override
    public LocationData getLocation() {
        return location;
    }

    @Override
    public GlobalsContext getGlobals() {
        // Callers must handle a null globals context when isPreview() is true.
        return null;
    }

    /**
     * Always true; this is how consumers know that getGlobals returns null.
     */
    @Override
    public boolean isPreview() {
        return true;
    }

    @Override
    public org.lansaza.api.preset.PresetInfo getPresetInfo() {
        return parentContext.getPresetInfo();
    }

    @Override
    public FontManager getVisualizerHost() {
        return parentContext.getVisualizerHost();
    }

    @Override
    public Context getAndroidContext() {
        return parentContext.getAndroidContext();
    }

    public enum Orientation {
        PORTRAIT, LANDSCAPE
    }
}
