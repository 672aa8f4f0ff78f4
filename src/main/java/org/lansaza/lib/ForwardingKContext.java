/*
 * Wraps a KContext so that code holding the wrapper reads every value live from the wrapped
 * context at call time, while invalidation requests go no further.
 */
package org.lansaza.lib;

import android.content.Context;

import org.joda.time.DateTime;
import org.lansaza.lib.brokers.Broker;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.location.LocationData;
import org.lansaza.lib.render.GlobalsContext;
import org.lansaza.lib.render.RenderModule;

/**
 * A KContext implementation that forwards every call to another KContext,
 * except {@link #invalidate()} which does nothing.
 */
public class ForwardingKContext implements KContext {

    /**
     * Fixed at construction and never replaced. Nothing is cached, so each getter reflects the
     * delegate's state at the moment of the call.
     */
    private final KContext delegate;

    public ForwardingKContext(KContext delegate) {
        this.delegate = delegate;
    }

    @Override
    public Broker getBroker(BrokerType type) {
        return delegate.getBroker(type);
    }

    @Override
    public double toPixels(double dp) {
        return delegate.toPixels(dp);
    }

    @Override
    public RenderModule getRenderModule(String key) {
        return delegate.getRenderModule(key);
    }

    /**
     * The delegate's invalidate is never reached from here, so holders of this wrapper can read
     * all state but cannot make the wrapped context invalidate.
     */
    @Override
    public void invalidate() {

    }

    @Override
    public ScreenState getScreenState() {
        return delegate.getScreenState();
    }

    @Override
    public org.lansaza.api.preset.PresetInfo getPresetInfo() {
        return delegate.getPresetInfo();
    }

    @Override
    public LocationData getLocation() {
        return delegate.getLocation();
    }

    @Override
    public DateTime getNow() {
        // Time comes from the delegate too, so the wrapper uses the same clock as the context it
        // wraps.
        return delegate.getNow();
    }

    @Override
    public GlobalsContext getGlobals() {
        return delegate.getGlobals();
    }

    @Override
    public boolean isPreview() {
        return delegate.isPreview();
    }

    @Override
    public FontManager getVisualizerHost() {
        return delegate.getVisualizerHost();
    }

    @Override
    public Context getAndroidContext() {
        return delegate.getAndroidContext();
    }
}
