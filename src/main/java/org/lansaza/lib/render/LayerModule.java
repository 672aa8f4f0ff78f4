/*
 * Keeps an ordered list of child render modules, inflated from the "viewgroup_items" array in its
 * settings, and mirrors that order in the child views of its ViewGroup. The layer serves as the
 * KContext for its children: most context calls go on to the parent context, while pixel scale,
 * location, time zone and current time can be overridden per layer. Updates, scaling changes,
 * global changes, touch checks and upgrades visit the children one by one, setting currentModule
 * around each call so the "/." query resolves to the child being processed. Edits to the child
 * list are written back to "viewgroup_items" by saveItems, and settings copies write the children
 * either inline or encoded under "internal_readonly".
 */
package org.lansaza.lib.render;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import crypto.DesCrypto;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.lansaza.lib.FeatureFlags;
import org.lansaza.lib.KContext;
import org.lansaza.lib.FontManager;
import org.lansaza.lib.KEnv;
import org.lansaza.lib.KFile;
import org.lansaza.lib.KLog;
import org.lansaza.api.preset.PresetInfo;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.brokers.Broker;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.LocationBroker;
import org.lansaza.lib.location.LocationData;
import org.lansaza.lib.options.LayerFx;
import org.lansaza.lib.options.Location;
import org.lansaza.lib.options.Rotate;
import org.lansaza.lib.options.TextReplaceOptions;
import org.lansaza.lib.options.TouchType;
import org.lansaza.lib.options.VisibleMode;
import org.lansaza.lib.render.view.ContentView;
import org.lansaza.lib.render.view.RotatableView;
import org.lansaza.lib.render.view.RenderBounds;
import org.lansaza.lib.utils.JsonUtils;

/**
 * Base class for modules that contain other modules
 */
public abstract class LayerModule extends RenderModule implements KContext {
    private static final String TAG = KLog.tagFor(LayerModule.class);
    /**
     * Child modules in order: index 0 is the first view attached and is updated first, while
     * onTouch checks the last child first. Assigned in onCreateView; several methods test it for
     * null before use.
     */
    private LinkedList<RenderModule> modules;
    /**
     * Time computed by updateDateTime for this layer; null means getNow falls back to the parent
     * context.
     */
    private DateTime dateTime;
    /**
     * Child currently being processed, returned by getRenderModule for the "/." query; null makes
     * that query return this layer.
     */
    private RenderModule currentModule;
    private Location location = Location.DEFAULT;
    /**
     * Raised when config_location changes and cleared by the next onUpdate, which then passes
     * FLAG_UPDATE_LOCATION to every child once.
     */
    private boolean locationChanged = false;
    /**
     * Parsed from config_tz by parseTimeZone; null when the setting is empty or cannot be parsed.
     */
    private DateTimeZone timeZone = null;
    /**
     * Starts true, so the first onUpdate that reaches the children gives them the extra flag;
     * insertModule and rebuildViews raise it again.
     */
    private boolean modulesChanged = true;
    private VisibleMode visibleMode = getEnum(VisibleMode.class, "config_visible");
    /**
     * Percentage applied by toPixels as scale * 0.01, so 100 leaves the parent's pixel values
     * unchanged and 50 halves them.
     */
    private float scale = getFloat("config_scale_value");

    /**
     * Reads location and zone first, then inflates each entry of viewgroup_items in array order.
     * The array must already be in the settings, otherwise construction fails with
     * IllegalStateException.
     */
    public LayerModule(KContext context, RenderModule parent, JsonObject settings) {
        super(context, parent, settings);
        location = getEnum(Location.class, "config_location");
        timeZone = parseTimeZone();
        JsonArray items = getJsonArray("viewgroup_items");
        if (items == null) {
            throw new IllegalStateException("onCreateSettings not called!");
        }
        if (items.size() > 0) {
            for (JsonElement element : items) {
                loadModule(element.getAsJsonObject());
            }
        }
        // Attaches the views of the modules loaded above, in list order.
        rebuildViews();
    }

    /**
     * Numeric values are offsets in minutes, anything else is a zone id
     */
    @Nullable
    private DateTimeZone parseTimeZone() {
        // Example: "120" starts with a digit and becomes an offset of 120 * 60000 = 7200000 ms; a
        // value such as "-60" does not start with a digit and is passed to forID instead.
        String tz = getString("config_tz");
        if (!StringUtils.isEmpty(tz)) {
            try {
                if (Character.isDigit(tz.charAt(0))) {
                    return DateTimeZone.forOffsetMillis(Integer.parseInt(tz) * 60000);
                }
                return DateTimeZone.forID(tz);
            } catch (Exception e) {
                KLog.warnWithCause(TAG, "Invalid TZ set: " + tz, e);
                return null;
            }
        }
        return null;
    }

    /**
     * Replaces viewgroup_items with each child's current settings, in list order, so the stored
     * array always matches the in-memory order.
     */
    private void saveItems() {
        JsonArray array = new JsonArray();
        Iterator<RenderModule> iterator = modules.iterator();
        while (iterator.hasNext()) {
            array.add(iterator.next().getSettings());
        }
        setValue("viewgroup_items", array);
    }

    @Override
    public Broker getBroker(BrokerType type) {
        // Brokers always come from the parent context; a layer has none of its own.
        return super.getKContext().getBroker(type);
    }

    /**
     * Inflates one child with this layer as parent and appends it through insertModule. Returns
     * null when the JSON is null or inflation yields no module. It neither updates the child nor
     * saves the list; addModules does both.
     */
    @Nullable
    RenderModule loadModule(JsonObject settings) {
        if (settings == null) {
            KLog.warn(TAG, "Trying to add a null JSONObject module!");
            return null;
        }
        RenderModule module = new RenderModuleInflater(this).setParent(this).setData(settings).inflate();
        if (module != null) {
            insertModule(-1, module);
            return module;
        }
        KLog.error(TAG, "Trying to load a null module type!");
        return null;
    }

    /**
     * Three checks each log and return without adding: the module must support the current env, a
     * root-only module needs the root layer, and a layer that is not nestable can only go into the
     * root layer. An index outside 0..size-1, such as -1, appends at the end.
     */
    protected void insertModule(int index, RenderModule module) {
        if (!module.envSupported(KEnv.getEnvType())) {
            KLog.info(TAG, "Trying to add a module not supported in this env");
            return;
        }
        if (module.rootOnly() && !(this instanceof RootLayerModule)) {
            KLog.info(TAG, "Trying to add a module not supported outside root");
            return;
        }
        if (module instanceof LayerModule && !((LayerModule) module).isNestable() && !(this instanceof RootLayerModule)) {
            KLog.info(TAG, "Trying to nest a layer that cannot be nested");
            return;
        }
        new StringBuilder().append("Adding module: ").append(module);
        // Makes the next onUpdate give the children the extra flag, as for a fresh module.
        modulesChanged = true;
        if (index >= 0 && index < modules.size()) {
            modules.add(index, module);
        } else {
            modules.addLast(module);
        }
    }

    public void addModule(RenderModule module) {
        addModuleAt(module, -1);
    }

    /**
     * Besides inserting, runs a full update of the new child and persists the child list.
     */
    public void addModuleAt(RenderModule module, int index) {
        insertModule(index, module);
        module.update(UpdateFlags.FLAG_UPDATE_ALL);
        saveItems();
    }

    /**
     * Entries that fail to inflate are skipped; the list is saved once, after all entries, not per
     * entry.
     */
    public void addModules(JsonArray array) {
        for (JsonElement element : array) {
            RenderModule module = loadModule(element.getAsJsonObject());
            if (module != null) {
                module.update(UpdateFlags.FLAG_UPDATE_ALL);
            }
        }
        saveItems();
    }

    /**
     * Position found by equals; -1 when the module is not a child.
     */
    public int indexOf(@NonNull RenderModule module) {
        LinkedList<RenderModule> modules = this.modules;
        return modules != null ? modules.indexOf(module) : 0;
    }

    @Nullable
    public RenderModule findModuleById(String id) {
        // Depth-first search: this layer, then each child in order, descending into a nested layer
        // before moving to the next sibling, so with repeated ids the first one met in that order
        // wins. The id must not be null.
        if (id.equals(getId())) {
            return this;
        }
        for (int i = 0; i < modules.size(); i++) {
            RenderModule module = modules.get(i);
            if (id.equals(module.getId())) {
                return module;
            }
            if (module instanceof LayerModule) {
                RenderModule found = ((LayerModule) module).findModuleById(id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Same as {@link #findModuleById(String)}.
     */
    @Nullable
    public RenderModule findModule(String id) {
        return findModuleById(id);
    }

    /**
     * @return true when the modules of this layer may be added, removed or edited; a komponent
     * closes them while it is locked
     */
    public boolean hasEditableItems() {
        return true;
    }

    public final int getModuleCount() {
        return modules.size();
    }

    /**
     * Returns a fresh array, so changing it does not change the child list.
     */
    public final RenderModule[] getModules() {
        LinkedList<RenderModule> modules = this.modules;
        return modules.toArray(new RenderModule[modules.size()]);
    }

    /**
     * With an OpenGL backend only modules without native GL support are counted
     */
    public final int getViewModuleCount() {
        // Without an OpenGL backend this equals getModuleCount; with one, three children of which
        // one has native GL support give 2.
        if (!getPresetStyle().hasOpenGLBackend()) {
            return getModuleCount();
        }
        int count = 0;
        for (int i = 0; i < modules.size(); i++) {
            if (!modules.get(i).hasNativeGLSupport()) {
                count++;
            }
        }
        return count;
    }

    public final VisibleMode getVisibleMode() {
        return visibleMode;
    }

    public boolean isSpecialLayer() {
        return false;
    }

    public final boolean hasRotationView() {
        return getView() instanceof RotatableView;
    }

    /**
     * Called from onUpdate and when config_location or config_tz changes, so getNow sees the
     * cached time between updates.
     */
    public final void updateDateTime() {
        Location current = this.location;
        Location defaultLocation = Location.DEFAULT;
        // With default location and no zone, dateTime is cleared so that getNow falls back to
        // the parent. A custom location uses its local time, shifted to the zone when one is set.
        if (current == defaultLocation && timeZone == null) {
            dateTime = null;
        } else if (current == defaultLocation) {
            dateTime = super.getKContext().getNow().withZone(timeZone);
        } else if (timeZone != null) {
            dateTime = getLocation().getDateTime().withZone(timeZone);
        } else {
            dateTime = getLocation().getDateTime();
        }
    }

    /**
     * Synchronized on this layer, like the child loops in onUpdate and onTouch. Detaches all views
     * and re-adds them in list order, so the last module is added last and drawn on top.
     */
    protected final synchronized void rebuildViews() {
        modulesChanged = true;
        ViewGroup view = (ViewGroup) getView();
        view.removeAllViews();
        for (int i = 0; i < modules.size(); i++) {
            view.addView(modules.get(i).getView());
        }
    }

    /**
     * Both indexes must be in range and differ, else nothing happens. The module is removed first
     * and inserted at "to" in the shortened list: from 0 to 2 in [A, B, C] gives [B, C], then
     * index 2 equals the size, so A is appended, giving [B, C, A].
     */
    public final void moveModule(int from, int to) {
        if (from >= 0 && from < modules.size() && to >= 0 && to < modules.size() && from != to) {
            insertModule(to, modules.remove(from));
            saveItems();
        }
    }

    /**
     * Saves only when the module was actually in the list; null is ignored.
     */
    public void removeModule(RenderModule module) {
        if (module != null && modules.remove(module)) {
            saveItems();
        }
    }

    protected final void requestLayout() {
        getView().requestLayout();
    }

    /**
     * @return true when this layer can be placed inside another layer than the root
     */
    public boolean isNestable() {
        return true;
    }

    /**
     * Attaches the child views again, in module order, after modules were loaded or moved.
     */
    public void invalidateModules() {
        rebuildViews();
    }

    /**
     * @return true when children keep their own position offsets; a layer placing its children
     * itself (a stack) returns false
     */
    public boolean keepsChildOffsets() {
        return true;
    }

    /**
     * A child moved or changed size: measures and lays the layer out again.
     */
    public void invalidateLayout() {
        requestLayout();
        getView().invalidate();
    }

    /**
     * A child changed what it draws: drops the cached tiles and effects of this layer and of the
     * layers above, and redraws.
     */
    public void invalidateContent() {
        // Clears this layer's tile, then repeats on each enclosing LayerModule up to the first
        // parent that is not a layer.
        View view = getView();
        if (view instanceof ContentView) {
            ((ContentView) view).clearTile();
        }
        view.invalidate();
        if (getParent() instanceof LayerModule) {
            ((LayerModule) getParent()).invalidateContent();
        }
    }

    @Override
    public final void copyValues(JsonObject settings) {
        // The same settings are applied to this layer and then to every child in order.
        super.copyValues(settings);
        Iterator<RenderModule> iterator = modules.iterator();
        while (iterator.hasNext()) {
            iterator.next().copyValues(settings);
        }
    }

    @Override
    public double toPixels(double value) {
        // Scales the parent's conversion: with scale 150 and a parent result of 20 px this gives
        // 1.5 * 20 = 30. Nested layers multiply their scales along the chain.
        return scale * 0.01 * super.getKContext().toPixels(value);
    }

    /**
     * Stores the product, for example 80 * 1.25 = 100; the scale field itself changes only when
     * onDataChanged handles config_scale_value.
     */
    public void multiplyScale(float factor) {
        setValue("config_scale_value", scale * factor);
    }

    /**
     * The "/." query refers to the module currently being processed
     */
    @Override
    public RenderModule getRenderModule(@Nullable String query) {
        // "/." gives the current child or this layer; any other query starting with "/" is logged
        // and gives null; null, empty and all other queries go to the parent context.
        if (query != null && query.length() > 0 && query.charAt(0) == '/') {
            if (query.length() > 1 && query.charAt(1) == '.') {
                RenderModule current = this.currentModule;
                return current == null ? this : current;
            }
            KLog.warn(TAG, "Unsupported rendermodule query exception: " + query);
            return null;
        }
        return super.getKContext().getRenderModule(query);
    }

    public final void setCurrentModule(@Nullable RenderModule module) {
        this.currentModule = module;
    }

    @Override
    public void invalidate() {
        // Only children that are themselves KContexts, such as nested layers, are invalidated;
        // this layer does nothing else here.
        for (RenderModule module : modules) {
            if (module instanceof KContext) {
                ((KContext) module).invalidate();
            }
        }
    }

    @Deprecated
    public boolean isLegacyMode() {
        return true;
    }

    @Override
    public final KContext.ScreenState getRenderInfo() {
        return super.getKContext().getRenderInfo();
    }

    @Override
    public KContext.ScreenState getScreenState() {
        return super.getKContext().getScreenState();
    }

    @Override
    public FontManager getVisualizerHost() {
        return super.getKContext().getVisualizerHost();
    }

    @Override
    public final KContext getKContext() {
        // A child asking its module for a context gets this layer, which is how the scale,
        // location and time overrides here reach it.
        return this;
    }

    @Override
    public final LocationData getLocation() {
        // A non-default location is looked up by index in the location broker; otherwise the
        // parent's location applies.
        Location current = this.location;
        if (current != Location.DEFAULT && current != null) {
            return ((LocationBroker) getBroker(BrokerType.LOCATION)).getLocation(this.location.index());
        }
        return super.getKContext().getLocation();
    }

    /**
     * When a readonly key is given children are stored encoded in "internal_readonly"
     */
    @Override
    protected void getSettingsCopy(JsonWriter writer, Set<String> excluded, @Nullable String readonlyKey,
                                   boolean root, boolean compact) throws IOException {
        // Children are always written separately below, so a request to exclude them only logs.
        if (excluded.contains("viewgroup_items")) {
            KLog.warn(TAG, "Layer module has been asked to remove items!");
        }
        setNotifyDataChanges(false);
        writer.beginObject();
        // A copy, so the caller's set is not changed; children still receive the original excluded
        // set.
        HashSet<String> skipped = new HashSet<>(excluded);
        skipped.add("viewgroup_items");
        skipped.add("internal_readonly");
        RenderModuleSettingsWriter.write(getKContext(), getSettings(), writer, skipped, compact);
        StringWriter itemsBuffer;
        JsonWriter itemsWriter;
        // With a readonly key the children are written into a separate buffer, encrypted with
        // DesCrypto under that key and stored as the string "internal_readonly"; without one they
        // go inline under "viewgroup_items". Children get a null key and root false, so only this
        // level encodes.
        if (readonlyKey != null) {
            itemsBuffer = new StringWriter();
            itemsWriter = new JsonWriter(itemsBuffer);
        } else {
            writer.name("viewgroup_items");
            itemsBuffer = null;
            itemsWriter = writer;
        }
        itemsWriter.beginArray();
        Iterator<RenderModule> iterator = modules.iterator();
        while (iterator.hasNext()) {
            iterator.next().getSettingsCopy(itemsWriter, excluded, null, false, compact);
        }
        itemsWriter.endArray();
        if (readonlyKey != null) {
            String encoded = DesCrypto.encrypt(readonlyKey, itemsBuffer.toString());
            writer.name("internal_readonly");
            writer.value(encoded);
            itemsWriter.close();
        }
        writer.endObject();
        setNotifyDataChanges(true);
    }

    @Override
    public String getSummary() {
        // Child summaries joined with ", "; a layer with no children gives an empty string.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < modules.size(); i++) {
            if (i > 0) {
                builder.append(", ");
            }
            builder.append(modules.get(i).getSummary());
        }
        return builder.toString();
    }

    @Override
    public final boolean hasTimeQueue() {
        // True when this layer or any direct child reports a time queue; nested layers answer for
        // their own children.
        if (super.hasTimeQueue()) {
            return true;
        }
        for (int i = 0; i < modules.size(); i++) {
            if (modules.get(i).hasTimeQueue()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final DateTime getNow() {
        DateTime result;
        // The cached time is used only when location or zone is overridden, and the parent's time
        // is used until updateDateTime has filled the cache.
        if (location != Location.DEFAULT || timeZone != null) {
            result = this.dateTime;
            if (result != null) {
                return result;
            }
        }
        result = super.getKContext().getNow();
        return result;
    }

    @Override
    public boolean isVisible() {
        // The layer is visible only when its visible mode allows it and the base module also
        // reports visible.
        return visibleMode.isVisible(getKContext()) && super.isVisible();
    }

    @Override
    public long lastModified() {
        // The newest modification time among this layer and its children, so editing any child
        // makes the layer look changed.
        long lastModified = super.lastModified();
        Iterator<RenderModule> iterator = modules.iterator();
        while (iterator.hasNext()) {
            lastModified = Math.max(lastModified, iterator.next().lastModified());
        }
        return lastModified;
    }

    @Override
    public final GlobalsContext getGlobals() {
        // The first GlobalsContext found walking up through the parent contexts, or this layer
        // when it is one.
        return this instanceof GlobalsContext ? (GlobalsContext) this : super.getKContext().getGlobals();
    }

    @Override
    protected void onCreateView() {
        // The list is created empty here; the constructor fills it afterwards from
        // viewgroup_items.
        modules = new LinkedList<>();
    }

    @Override
    protected boolean onDataChanged(String key) {
        // Only config_ keys are handled in this branch; rotation keys are handled only when the
        // view is a RotatableView.
        if (key.startsWith("config_")) {
            View view = getView();
            if (hasRotationView()) {
                if (key.equals("config_rotate_mode")) {
                    ((RotatableView) view).getRotationHelper().setMode(getEnum(Rotate.class, key));
                    return true;
                }
                if (key.equals("config_rotate_offset")) {
                    ((RotatableView) view).getRotationHelper().setOffset(getFloat(key));
                    return true;
                }
                if (key.equals("config_rotate_radius")) {
                    ((RotatableView) view).getRotationHelper().setRadius(getSize(key));
                    return true;
                }
            }
            // A value equal to the current scale returns false without calling scalingChanged.
            if (key.equals("config_scale_value")) {
                float value = getFloat(key);
                if (scale != value) {
                    scale = value;
                    scalingChanged();
                    return true;
                }
                return false;
            }
            if (key.equals("config_location")) {
                location = getEnum(Location.class, "config_location");
                locationChanged = true;
                updateDateTime();
                return true;
            }
            // The zone is re-parsed and the cached time recomputed, but the method still returns
            // false.
            if (key.equals("config_tz")) {
                timeZone = parseTimeZone();
                updateDateTime();
                return false;
            }
            // Visibility and the two fx colours are applied and fall through to the final return
            // false, as does the shadow angle below, while blur radius and shadow distance return
            // true.
            if (key.equals("config_visible")) {
                this.visibleMode = getEnum(VisibleMode.class, key);
                getView().setVisibility(this.visibleMode.getViewVisibility(getKContext()));
            } else if (key.equals("config_fx") && getView() instanceof ContentView) {
                ((ContentView) getView()).setFxMode(getEnum(LayerFx.class, key));
            } else if (key.equals("config_fx_fcolor") && getView() instanceof ContentView) {
                ((ContentView) getView()).setFxFgColor(getColor(getString(key), -16777216));
            } else if (key.equals("config_fx_bcolor") && getView() instanceof ContentView) {
                ((ContentView) getView()).setFxBgColor(getColor(getString(key), 0));
            } else {
                if (key.equals("config_fx_radius") && getView() instanceof ContentView) {
                    ((ContentView) getView()).setFxBlurRadius(getScalingSensitiveFloat(key));
                    return true;
                }
                if (key.equals("config_fx_angle") && getView() instanceof ContentView) {
                    ((ContentView) getView()).setFxShadowAngle(getFloat(key));
                } else if (key.equals("config_fx_dist") && getView() instanceof ContentView) {
                    ((ContentView) getView()).setFxShadowDistance(getSize(key));
                    return true;
                }
            }
            return false;
        }
        // Rebuilding is skipped while the list does not exist yet; the key still counts as
        // handled.
        if (key.equals("viewgroup_items")) {
            if (modules != null) {
                rebuildViews();
                markUsedFlagsAsDirty();
            }
            return true;
        }
        return false;
    }

    @Override
    @CallSuper
    protected void onFillUsedFlags(UpdateFlags flags, FeatureFlags features, Set<String> globals) {
        // Any mode other than ALWAYS adds flag 524288 to the flags this layer uses.
        if (visibleMode != VisibleMode.ALWAYS) {
            flags.add(524288L);
        }
        if (hasRotationView()) {
            ((RotatableView) getView()).getRotationHelper().fillUsedFlags(flags, features);
        }
        // Each child adds its own flags into the same sets, so the layer's flags cover its whole
        // subtree.
        LinkedList<RenderModule> modules = this.modules;
        if (modules != null) {
            int size = modules.size();
            for (int i = 0; i < size; i++) {
                this.modules.get(i).fillFlags(flags, features, globals);
            }
        }
    }

    @Override
    protected void onGetResources(List<KFile> list, boolean absolute) {
        // Children's resources are collected into a temporary list; null entries are skipped, and
        // when absolute paths are requested, relative files are resolved against the preset file
        // and archive, while any that cannot be resolved are logged and dropped.
        super.onGetResources(list, absolute);
        for (RenderModule module : modules) {
            ArrayList<KFile> childFiles = new ArrayList<>();
            module.onGetResources(childFiles, absolute);
            for (KFile file : childFiles) {
                if (file == null) {
                    continue;
                }
                if (file.isRelative() && absolute) {
                    KFile resolved = file.resolveAbsolute(getAndroidContext(), getVisualizerHost().getPresetFile(),
                            getPresetInfo().getArchive());
                    if (resolved != null) {
                        list.add(resolved);
                        continue;
                    }
                    KLog.warn(TAG, "Unable to find absolute path for: " + file);
                    continue;
                }
                list.add(file);
            }
        }
    }

    @Override
    @CallSuper
    protected void onGlobalChanged(@NonNull String key) {
        // Each child receives the change with itself set as current module.
        super.onGlobalChanged(key);
        synchronized (this) {
            for (int i = 0; i < modules.size(); i++) {
                setCurrentModule(modules.get(i));
                modules.get(i).onGlobalChanged(key);
            }
            setCurrentModule(currentModule);
        }
    }

    @Override
    protected void onScalingChanged() {
        // Values read through getSize are set again so shadow distance and rotation radius follow
        // the new scale, then each child gets the same notice.
        if (getView() instanceof ContentView && hasPreference("config_fx_dist")) {
            ((ContentView) getView()).setFxShadowDistance(getSize("config_fx_dist"));
        }
        if (hasRotationView() && hasPreference("config_rotate_radius")) {
            ((RotatableView) getView()).getRotationHelper().setRadius(getSize("config_rotate_radius"));
        }
        synchronized (this) {
            for (int i = 0; i < modules.size(); i++) {
                setCurrentModule(modules.get(i));
                modules.get(i).scalingChanged();
            }
            setCurrentModule(currentModule);
        }
    }

    /**
     * Children are checked top-most first, then this layer's own touch events
     */
    @Override
    @Nullable
    public TouchEvent[] onTouch(RectF bounds, Rect rect, int x, int y, RenderBounds info, TouchType type) {
        // An invisible layer or a miss on checkHit returns null before any child is asked.
        // Children are asked from the last one down, and the first to return a non-empty array
        // wins; otherwise this layer's own events with an action and the matching touch type are
        // returned, or null when none match.
        boolean visible = isVisible();
        TouchEvent[] events = null;
        if (!visible) {
            return null;
        }
        if (!checkHit(bounds, rect, x, y, info)) {
            return null;
        }
        synchronized (this) {
            for (int i = modules.size() - 1; i >= 0; i--) {
                RenderModule module = modules.get(i);
                setCurrentModule(module);
                TouchEvent[] childEvents = module.onTouch(bounds, rect, x, y, info, type);
                if (childEvents != null && childEvents.length > 0) {
                    setCurrentModule(null);
                    return childEvents;
                }
            }
            setCurrentModule(null);
        }
        List<TouchEvent> touchEvents = getTouchEvents();
        if (touchEvents != null && touchEvents.size() != 0) {
            ArrayList<TouchEvent> matching = new ArrayList<>();
            for (TouchEvent event : touchEvents) {
                if (event.hasAction() && event.getType() == type) {
                    matching.add(event);
                }
            }
            if (matching.size() > 0) {
                events = matching.toArray(new TouchEvent[matching.size()]);
            }
        }
        return events;
    }

    @Override
    @CallSuper
    protected boolean onUpdate(UpdateFlags flags) {
        // When this flag is present, location and zone are read again from the settings before the
        // cached time is recomputed.
        if (flags.contains(268435456L)) {
            location = getEnum(Location.class, "config_location");
            timeZone = parseTimeZone();
        }
        updateDateTime();
        // Changed starts true only if the view's visibility had to be switched.
        int viewVisibility = visibleMode.getViewVisibility(getKContext());
        int visibility = getView().getVisibility();
        boolean changed;
        if (visibility != viewVisibility) {
            getView().setVisibility(viewVisibility);
            changed = true;
        } else {
            changed = false;
        }
        // Children are not updated at all when feature 8 is set or the list does not exist yet.
        if (modules != null && !hasFeature(8)) {
            synchronized (this) {
                // Newly added modules need a full refresh
                UpdateFlags childFlags;
                if (modulesChanged) {
                    modulesChanged = false;
                    childFlags = new UpdateFlags();
                    childFlags.merge(flags);
                    childFlags.add(16777216L);
                } else {
                    childFlags = flags;
                }
                // After a location change every child receives childFlags plus the location flag,
                // on a copy so the caller's flags object is not modified.
                if (locationChanged) {
                    locationChanged = false;
                    UpdateFlags locationFlags = new UpdateFlags();
                    locationFlags.merge(childFlags);
                    locationFlags.merge(UpdateFlags.FLAG_UPDATE_LOCATION);
                    childFlags = locationFlags;
                }
                for (int i = 0; i < modules.size(); i++) {
                    RenderModule module = modules.get(i);
                    setCurrentModule(module);
                    changed = module.update(childFlags) || changed;
                }
                setCurrentModule(null);
            }
        }
        // The rotation helper runs first on the caller's flags; any change in visibility, children
        // or rotation clears the cached tile.
        boolean result = (hasRotationView() && ((RotatableView) getView()).getRotationHelper().onUpdate(flags))
                || changed;
        if (result && getView() instanceof ContentView) {
            ((ContentView) getView()).clearTile();
        }
        return result;
    }

    @Override
    public final boolean isPreview() {
        return super.getKContext().isPreview();
    }

    @Override
    public int searchAndReplace(String search, String replacement, EnumSet<TextReplaceOptions> options) {
        // The total count covers this layer and every child.
        int count = super.searchAndReplace(search, replacement, options);
        Iterator<RenderModule> iterator = modules.iterator();
        while (iterator.hasNext()) {
            count += iterator.next().searchAndReplace(search, replacement, options);
        }
        return count;
    }

    @Override
    public PresetInfo getPresetInfo() {
        return super.getKContext().getPresetInfo();
    }

    @Override
    public void upgrade(int version) {
        super.upgrade(version);
        // Settings older than version 5 get config_scale_value 100 unless config_scale_mode is
        // PROPORTIONAL, so toPixels then leaves the parent's sizes unchanged; children are then
        // upgraded with the same version.
        if (version < 5) {
            String scaleMode = JsonUtils.getString(getSettings(), "config_scale_mode");
            if (scaleMode == null || !scaleMode.equalsIgnoreCase("PROPORTIONAL")) {
                setValue("config_scale_value", 100);
            }
        }
        if (modules != null) {
            synchronized (this) {
                for (RenderModule module : modules) {
                    setCurrentModule(module);
                    module.upgrade(version);
                }
                setCurrentModule(null);
            }
        }
    }

    @Override
    public final Context getAndroidContext() {
        // The Android context always comes from the parent context.
        return super.getKContext().getAndroidContext();
    }
}
