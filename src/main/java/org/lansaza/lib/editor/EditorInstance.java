/*
 * Serves as the editor's KContext for one preset. It holds a single app-wide ScreenState, the
 * loaded Preset, and a font manager made lazily for the current space, and it answers renderer
 * queries (globals, modules, brokers, time, pixel scale) from them. setSpace fixes the screen
 * state's ids and drops a font manager that belongs to another space. setPreset and setFontManager
 * come from whatever loads the preset, and until then the preset-based getters return null. Every
 * Android context it hands out is the wrapped application context.
 */
package org.lansaza.lib.editor;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.joda.time.DateTime;
import org.lansaza.api.preset.PresetInfo;
import org.lansaza.config.AppSettings;
import org.lansaza.config.SpaceId;
import org.lansaza.config.variants.PresetVariant;
import org.lansaza.lib.FontManager;
import org.lansaza.lib.KContext;
import org.lansaza.lib.brokers.Broker;
import org.lansaza.lib.brokers.BrokerManager;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.LocationBroker;
import org.lansaza.lib.location.LocationData;
import org.lansaza.lib.render.GlobalsContext;
import org.lansaza.lib.render.Preset;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.render.RootLayerModule;

/**
 * The context of the preset open in the editor: the space it belongs to, its screen state, its
 * archive's files and the loaded {@link Preset}. There is one for the app, so that the editor's
 * pages and its preset manager share it.
 */
public class EditorInstance implements KContext {

    /** Holds only the application context, so it pins no activity. */
    @SuppressLint("StaticFieldLeak")
    private static EditorInstance instance = null;

    @NonNull
    private final Context appContext;
    private final ScreenState screenState = new ScreenState();
    @Nullable
    private FontManager fontManager;
    @Nullable
    private Preset preset;
    private boolean animationsDisabled = false;

    private EditorInstance(@NonNull Context context) {
        // The application context is wrapped once here, and every later getAndroidContext call and
        // broker lookup uses that wrapped context.
        appContext = KContext.wrapContext(context.getApplicationContext());
    }

    /**
     * Returns the editor's context, made on the first call; the first call should come from the
     * main thread.
     */
    @NonNull
    public static EditorInstance getInstance(@NonNull Context context) {
        if (instance == null) {
            // Later calls ignore their context argument, because the instance keeps the one from
            // the first call.
            instance = new EditorInstance(context);
        }
        return instance;
    }

    /**
     * Points the editor at a space: its screen state takes the space's id, and the files of a
     * previous space's preset are dropped.
     */
    public void setSpace(@NonNull SpaceId spaceId) {
        boolean notification = spaceId.getPresetVariant() == PresetVariant.getNotificationVariant();
        // Only one of the two ids carries the space's id. A notification space with id 7 gives
        // variant 7 and screen 0, and any other space with id 7 gives variant 0 and screen 7.
        screenState.setVariantIdValue(notification ? spaceId.getId() : 0);
        screenState.setScreenIdValue(notification ? 0 : spaceId.getId());
        // A font manager whose space differs from the new variant is dropped, so that
        // getVisualizerHost builds one again for the new variant.
        if (fontManager != null && !fontManager.getSpace().equals(screenState.getVariant())) {
            fontManager = null;
        }
    }

    /** The loaded preset, or null before the first load. */
    @Nullable
    public Preset getPreset() {
        return preset;
    }

    public void setPreset(@Nullable Preset preset) {
        this.preset = preset;
    }

    /** Sets the files of the loaded preset's archive; null goes back to the space's own files. */
    public void setFontManager(@Nullable FontManager fontManager) {
        this.fontManager = fontManager;
    }

    public void setAnimationsDisabled(boolean disabled) {
        animationsDisabled = disabled;
    }

    /** True when the preview keeps its animations still. */
    public boolean isAnimationsDisabled() {
        return animationsDisabled;
    }

    @Override
    public Broker getBroker(BrokerType brokerType) {
        // Brokers come from the app-wide BrokerManager, looked up with the wrapped application
        // context.
        return BrokerManager.getInstance(appContext).getBroker(brokerType);
    }

    @NonNull
    @Override
    public Context getAndroidContext() {
        return appContext;
    }

    /** The loaded preset's root, which holds the globals, or null before the first load. */
    @Nullable
    @Override
    public GlobalsContext getGlobals() {
        return preset != null ? preset.getRootModule() : null;
    }

    @Override
    public LocationData getLocation() {
        // The LOCATION broker is cast to LocationBroker, so BrokerManager must return that type
        // for it; index 0 is passed as is.
        return ((LocationBroker) getBroker(BrokerType.LOCATION)).getLocationData(0);
    }

    @Override
    public DateTime getNow() {
        // Joda's no-argument DateTime is the current instant in the default time zone, read afresh
        // on every call.
        return new DateTime();
    }

    /**
     * Returns the module with the given id in the loaded preset, its root for a null id, or null
     * when there is no preset or no such module.
     */
    @Nullable
    @Override
    public RenderModule getRenderModule(@Nullable String id) {
        RootLayerModule root = preset != null ? preset.getRootModule() : null;
        if (root == null || id == null) {
            // A null id gives the root itself, and with no preset the result is null whatever the
            // id.
            return root;
        }
        return root.findModuleById(id);
    }

    @Override
    public ScreenState getScreenState() {
        return screenState;
    }

    /** The info of the loaded preset, or null before the first load. */
    @Override
    public PresetInfo getPresetInfo() {
        return preset != null ? preset.getPresetInfo() : null;
    }

    @Override
    public FontManager getVisualizerHost() {
        if (fontManager == null) {
            // Built lazily for the screen state's current variant, so setSpace must run before the
            // first call for the right space to be used.
            fontManager = new FontManager.RendererBuilder(appContext, screenState.getVariant()).build();
        }
        return fontManager;
    }

    @Override
    public void invalidate() {
        // Nothing happens until a preset with a root is loaded.
        if (preset != null && preset.getRootModule() != null) {
            preset.getRootModule().invalidate();
        }
    }

    @Override
    public boolean isPreview() {
        // Always true, so code that reads this context treats everything it renders as a preview.
        return true;
    }

    @Override
    public double toPixels(double kpi) {
        // The three factors multiply: a KPI multiplier of 2, kpi 10 and scale 1.5 give 30 pixels.
        return AppSettings.Companion.getInstance(appContext).getKpiMultiplier() * kpi * screenState.getScaleValue();
    }
}
