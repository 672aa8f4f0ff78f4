package org.lansaza.lib;

import android.content.Context;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.lansaza.lib.brokers.Broker;
import org.lansaza.lib.brokers.BrokerRegistry;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.CalendarBroker;
import org.lansaza.lib.location.LocationData;
import org.lansaza.lib.location.MockLocationData;
import org.lansaza.lib.render.GlobalsContext;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.utils.ScreenUtils;

public class MockKContext implements KContext {
    private static final String TAG = Logger.makeTag(MockKContext.class);
    private final KContext parentContext;
    private final ScreenInfo screenInfo = new ScreenInfo();
    private MockLocationData location = new MockLocationData();


    private static final int PORTRAIT_WIDTH = 540;
    private static final int PORTRAIT_HEIGHT = 960;

    public MockKContext(@androidx.annotation.NonNull KContext context) {

        this.parentContext = context;
        CardViewHolder sdk = CardViewHolder.get(context.getContext());
        screenInfo.setScreenSize(sdk.getScreenWidth(), sdk.getScreenHeight());
        setOrientation(Orientation.PORTRAIT);
    }

    /**
     * LANDSCAPE swaps the portrait constants, giving 960x540; any other value, including null,
     * gives 540x960.
     */
    public void setOrientation(Orientation orientation) {
        if (orientation == Orientation.LANDSCAPE) {
            screenInfo.setRenderSize(PORTRAIT_HEIGHT, PORTRAIT_WIDTH);
        } else {
            screenInfo.setRenderSize(PORTRAIT_WIDTH, PORTRAIT_HEIGHT);
        }
    }

    @Override
    public double scale(double dp) {
        // Scales dp against a 720 px reference width, then by the screen info scale. Example: a
        // 1080 px wide screen, scale 1 and 10 dp give 1080 / 720 * 10 = 15.
        return ScreenUtils.INSTANCE.getScreenWidth(getContext()) / 720.0 * dp *
                screenInfo.getScale();
    }

    @Override
    public Broker getBroker(BrokerType type) {
        BrokerRegistry registry = BrokerRegistry.get(getContext());
        // Calendar requests get a new CalendarBroker on every call instead of the registry's
        // shared one; all other types come from the registry.
        if (type == BrokerType.CALENDAR) {
            return new CalendarBroker(registry, null);
        }
        return BrokerRegistry.get(getContext()).getBroker(type);
    }

    @Override
    public RenderModule getModule(String name) {
        return parentContext.getModule(name);
    }

    @Override
    public void reset() {
    }

    @Override
    public ScreenInfo getScreenInfo() {
        return screenInfo;
    }

    @Override
    public DateTime getTime() {
        // Always the same instant in the same zone, so previews render identically on every run.
        DateTimeZone timeZone = DateTimeZone.forID("America/Los_Angeles");
        return new DateTime(1955, 11, 12, 22, 04, 30, timeZone);
    }

    @Override
    public LocationData getLocation() {
        return location;
    }

    @Override
    public GlobalsContext getGlobalsContext() {
        // Callers must handle a null globals context when isMock() is true.
        return null;
    }

    @Override
    public boolean isMock() {
        return true;
    }

    @Override
    public KFileManager getFileManager() {
        return parentContext.getFileManager();
    }

    @Override
    public Context getContext() {
        return parentContext.getContext();
    }

    public enum Orientation {
        PORTRAIT, LANDSCAPE
    }
}
