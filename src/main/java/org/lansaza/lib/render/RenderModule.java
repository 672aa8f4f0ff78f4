package org.lansaza.lib.render;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.DrawableRes;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonWriter;
import com.mikepenz.iconics.typeface.IIcon;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.lansaza.lib.AppContext;
import org.lansaza.lib.FeatureFlags;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KEnvType;
import org.lansaza.lib.KFile;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.options.AnchorMode;
import org.lansaza.lib.options.TextReplaceOptions;
import org.lansaza.lib.options.TouchType;
import org.lansaza.lib.parser.TemplateParser;
import org.lansaza.lib.render.spec.model.ModuleSection;
import org.lansaza.lib.render.spec.model.ModuleSetting;
import org.lansaza.lib.render.spec.model.ModuleSpec;
import org.lansaza.lib.render.view.ColorFilterHost;
import org.lansaza.lib.render.view.FlatLayout;
import org.lansaza.lib.render.view.IdGenerator;
import org.lansaza.lib.render.view.RenderBounds;
import org.lansaza.lib.render.view.RotatableView;
import org.lansaza.lib.utils.JsonUtils;
import org.lansaza.lib.utils.StringHelper;
import org.lansaza.lib.utils.UnitHelper;

import org.lansaza.lib.render.spec.model.SpecRegistry;
import upgrade.AnimationsUpgrader;
import upgrade.TouchEventsUpgrader;

/**
 * Superclass of all rendering modules
 */


@Keep
public abstract class RenderModule
{
    public final static String PREF_ANIMATIONS = "internal_animations";
    public final static String PREF_EVENTS = "internal_events";
    public final static String PREF_FORMULAS = "internal_formulas";
    public final static String PREF_GLOBALS = "internal_globals";
    protected final static String PREF_ID = "internal_id";
    public final static String PREF_TOGGLES = "internal_toggles";
    public final static String PREF_TYPE = "internal_type";
    public final static String PREF_TITLE = "internal_title";
    public static final int TOGGLE_FORMULA = 10;
    public static final int TOGGLE_GLOBAL = 100;

    /**
     * Single int toggle stored in PREF_TOGGLES. When selected is locked and not editable by user.
     */
    public static final int TOGGLE_LOCKED = 1;

    private static final String TAG = AppLog.tagFor(RenderModule.class);

    private final KContext mKContext;
    private final RenderModule mParent;
    private final JsonObject mSettings;
    private final DrawFlags mDrawFlags = new DrawFlags();
    private String mId = null;
    private final HashMap<String, Section> mPreferenceSections = new HashMap<>();

    private final ArrayList<DataChangeListener> mDataChangeListeners = new ArrayList<>();
    private final ConcurrentHashMap<String, TemplateParser> mFormulas = new ConcurrentHashMap<>();
    private AnimationHelper mAnimationHelper = null;
    private boolean mAnimationsDirty = false;
    private boolean mNotifyDataChange = true;
    private boolean mDirty = true;


    private boolean mTouchEventsDirty = false;
    private ArrayList<TouchEvent> mTouchEvents;

    private long mLastModified = 0;

    private boolean mUsedFlagsCacheDirty = false;
    private final UpdateFlags mUpdateFlagsCache = new UpdateFlags();
    private final FeatureFlags mFeatureFlagsCache = new FeatureFlags();
    private final HashSet<String> mUsedGlobals = new HashSet<>();

    private boolean mModuleCreated = false;

    /**
     * Constructor
     */
    public RenderModule(@NonNull KContext ctx, RenderModule parent, JsonObject moduleJson) {
        mParent = parent;
        if (mParent != null && mParent instanceof KContext) {
            mKContext = (KContext) mParent;
        } else {
            mKContext = ctx;
        }

        if (moduleJson != null) {
            mSettings = moduleJson;
        } else {
            mSettings = new JsonObject(); // Empty set to prevent NPE
        }

        onCreateView();
        getView().setDrawingCacheEnabled(false);
        getView().setLayerType(View.LAYER_TYPE_NONE, null);

        invalidateSections();
    }


    private Section addSection(String sectionKey, int titleRes, String className, int order) {
        if (!mPreferenceSections.keySet().contains(sectionKey)) {
            String title = mKContext.getAndroidContext().getString(titleRes);
            mPreferenceSections.put(sectionKey, new Section(title, className, order));
        }

        return mPreferenceSections.get(sectionKey);

    }

    /**
     * Called by {@link #setValue(String, Object)} and {@link #setDefault(String, Object)} to notify
     * value changes.
     *
     * @param key the key of the changed Preference
     */
    private void dataChanged(String key) {
        boolean changed = false;
        boolean justRefresh = false;

        View mView = getView();

        // While notifications are off (for example during getSettingsCopy) no view, layer,
        // listener or dirty-flag update happens, not even the cache clears for formulas,
        // animations or events.
        if (!mNotifyDataChange)
            return;

        // Padding and offset keys are applied to the view here, from getSize, so they are in
        // pixels; subclasses still get onDataChanged afterwards.
        if (hasPositionControls() && key.startsWith("position_")) {
            Rect padding = new Rect(mView.getPaddingLeft(), mView.getPaddingTop(), mView.getPaddingRight(), mView.getPaddingBottom());
            if (key.equals("position_padding_left")) {
                mView.setPadding((int) getSize(key), padding.top, padding.right, padding.bottom);
            } else if (key.equals("position_padding_top")) {
                mView.setPadding(padding.left, (int) getSize(key), padding.right, padding.bottom);
            } else if (key.equals("position_padding_right")) {
                mView.setPadding(padding.left, padding.top, (int) getSize(key), padding.bottom);
            } else if (key.equals("position_padding_bottom")) {
                mView.setPadding(padding.left, padding.top, padding.right, (int) getSize(key));
            } else if (key.equals("position_offset_x") || key.equals("position_offset_y")) {
                invalidateViewOffset();
            } else if (getParent() != null && key.equals("position_anchor")) {
                invalidateViewLayoutParams();
            }
            justRefresh = true;
        } else if (key.equals(PREF_FORMULAS)) {
            // Cached parsers are dropped so the next getFormulaValue rebuilds each one from the
            // new text, and the used flags must be recomputed from them.
            mFormulas.clear();
            markUsedFlagsAsDirty();
        } else if (key.equals(PREF_ANIMATIONS)) {
            mAnimationsDirty = true;
            markUsedFlagsAsDirty();
        } else if (key.equals(PREF_GLOBALS)) {
            markUsedFlagsAsDirty();
        } else if (key.equals(PREF_EVENTS)) {
            mTouchEventsDirty = true;
        }

        // Position keys always count as a change, so the layer is invalidated even when the
        // subclass reports no view change.
        changed |= onDataChanged(key) || justRefresh;

        // Invalidation only reaches a layer when this module has a parent (which must be a
        // LayerModule, or the cast throws) or is itself a LayerModule; a parentless non-layer
        // module skips it. Position keys only need a layout pass, other changes a content pass.
        if ((justRefresh || changed) && (getParent() != null || this instanceof LayerModule)) {
            LayerModule layer = (LayerModule) (getParent() != null ? getParent() : this);
            if (justRefresh) {
                layer.invalidateLayout();
            } else {
                layer.invalidateContent();
            }
        }

        for (final DataChangeListener listener: mDataChangeListeners) {
            listener.onModuleDataChanged(this, key);
        }

        // Marks the module dirty, so the next update() reports a change even when no flags match.
        mDirty = true;
    }

    private <T> T getFormulaValue(String key, Class<T> classOfT) {

        // Create a parser if the formula is not cached yet
        if (!mFormulas.containsKey(key)) {
            String formula = JsonUtils.getString(getJsonObject(PREF_FORMULAS), key);
            if (formula != null && formula.length() > 0) {
                TemplateParser parser = new TemplateParser(getKContext());

                parser.setText(formula);
                mFormulas.put(key, parser);
            }
        }

        Object retValue = null;
        if (mFormulas.containsKey(key)) {
            // Always recompute
            retValue = mFormulas.get(key).evaluateForModule(this);

            // Convert to float if a number is requested
            if (retValue != null && Number.class.equals(classOfT)) {
                try {
                    if (!Number.class.isAssignableFrom(retValue.getClass())) {
                        retValue = Float.parseFloat(retValue.toString());
                    }
                }
                catch (NumberFormatException e) {
                    retValue = 0;
                }
            }
        }

        if (String.class.equals(classOfT) && retValue != null) {
            return classOfT.cast(retValue.toString());
        }

        return classOfT.cast(retValue);
    }

    private <T> T getGlobalValue(String key, Class<T> classOfT) {
        Object retValue = null;
        String globalName = JsonUtils.getString(getJsonObject(PREF_GLOBALS), key);
        // A missing global name, or a global that resolves to null, returns null, and getValue
        // then uses the stored setting.
        if (globalName != null) {
            GlobalsContext globals = getKContext().getGlobals();
            if (globals != null) {
                retValue = globals.getGlobalValue(globalName);
            }
            if (null == retValue) {
                AppLog.warn(TAG, "Requested invalid global: " + key + "@" + globalName);
            } else if (Number.class.equals(classOfT)) {
                try {
                    if (!Number.class.isAssignableFrom(retValue.getClass())) {
                        retValue = Float.parseFloat(retValue.toString());
                    }
                } catch (NumberFormatException e) {
                    retValue = 0;
                }
            }
        } else {
            AppLog.warn(TAG, "Null globalName!");
        }

        if (String.class.equals(classOfT) && retValue != null) {
            return classOfT.cast(retValue.toString());
        }
        return classOfT.cast(retValue);
    }

    private <T> T getValue(@NonNull String key, Class<T> classOfT, boolean ignoreFormulas) {

        Object retValue = null;
        // Keys prefixed "internal_" never go through globals or formulas, which stops lookups like
        // PREF_TOGGLES from recursing into isToggleEnabled.
        boolean internal = key.startsWith("internal_");

        if (!key.contains("_")) {
            AppLog.warn(TAG, "Invalid pref, no section: " + key);
        }

        // Check for a correct and valid global first
        if (!internal && isToggleEnabled(key, TOGGLE_GLOBAL)) {
            retValue = getGlobalValue(key, classOfT);
        } else if (!ignoreFormulas && !internal && isToggleEnabled(key, TOGGLE_FORMULA)) {
            retValue = getFormulaValue(key, classOfT);
        }

        // If we don't get a valid value, use the stored preference
        if (null == retValue) {
            JsonElement setting = mSettings.get(key);
            if (setting != null) {
                try {
                    // Only Number, JsonArray, JsonObject and String are accepted targets; any
                    // other class throws IllegalArgumentException, which the catch below logs, so
                    // the result is null.
                    if (classOfT.equals(Number.class)) {
                        retValue = setting.getAsNumber();
                    } else if (classOfT.equals(JsonArray.class)) {
                        retValue = setting.getAsJsonArray();
                    } else if (classOfT.equals(JsonObject.class)) {
                        retValue = setting.getAsJsonObject();
                    } else if (classOfT.equals(String.class)) {
                        // A JSON null reads as "", and an array or object reads as its JSON text.
                        if (setting.isJsonNull()) {
                            // If null, return empty string
                            retValue = "";
                        } else if (setting.isJsonPrimitive()) {
                            retValue = setting.getAsString();
                        } else {
                            // Serialize non primitive elements
                            retValue = setting.toString();
                        }
                    } else {
                        throw new IllegalArgumentException("Wrong class specifier");
                    }
                } catch (ClassCastException e) {
                    AppLog.warn(TAG, "Wrong target class for preference: " + key);
                } catch (IllegalArgumentException | IllegalStateException e) {
                    AppLog.warn(TAG, "Wrong target class for preference: " + key);
                }
            } else {
                AppLog.warn(TAG, "Requested non existent preference: " + key);
            }
        }

        if (String.class.equals(classOfT) && retValue != null) {
            return classOfT.cast(retValue.toString());
        }

        return classOfT.cast(retValue);
    }

    /**
     * Applies the layout params (gravity from the anchor) to the module view
     */
    private void invalidateViewLayoutParams() {
        if (getView() != null) {
            View view = getView();
            if (hasGravity()) {
                int gravity = getAnchorMode().toAndroidGravity();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // A parent may have set other layout params; they are swapped for FlatLayout
                // params so anchorGravity can be stored. Existing FlatLayout params are reused, so
                // their margins survive.
                if (!(layoutParams instanceof FlatLayout.LayoutParams)) {
                    layoutParams = new FlatLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
                } else {
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    ((FlatLayout.LayoutParams) layoutParams).gravity = gravity;
                }
                view.setLayoutParams(layoutParams);
            } else if (getParent() instanceof StackLayerModule && view.getLayoutParams() == null) {
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Offsets are margins on the layout params, so they are applied again after the params
            // change.
            invalidateViewOffset();
        }
    }

    /**
     * Applies the offset as margins, on the side opposite to the anchor
     */
    @SuppressLint("RtlHardcoded")
    private void invalidateViewOffset() {
        // All three position settings must exist, or getSize and getEnum would read missing keys
        // during setup.
        if (getView() != null && hasPositionControls() && hasOffset() && hasPreference("position_anchor")
                && hasPreference("position_offset_x") && hasPreference("position_offset_y")) {
            int gravity = getAnchorMode().toAndroidGravity();
            // This cast assumes the params are FlatLayout params or null;
            // invalidateViewLayoutParams sets them first when hasGravity holds.
            ViewGroup.MarginLayoutParams layoutParams = (FlatLayout.LayoutParams) getView().getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new FlatLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            int offsetX = (int) getSize("position_offset_x");
            int offsetY = (int) getSize("position_offset_y");
            // Masking with RIGHT or BOTTOM finds the anchored side. For example, with a
            // right-bottom anchor and offsets 10,20 the margins become (0,0,10,20), pushing the
            // view away from the anchored corner.
            int horizontal = gravity & Gravity.RIGHT;
            int vertical = gravity & Gravity.BOTTOM;
            layoutParams.setMargins(
                    horizontal == Gravity.RIGHT ? 0 : offsetX,
                    vertical == Gravity.BOTTOM ? 0 : offsetY,
                    horizontal != Gravity.RIGHT ? 0 : offsetX,
                    vertical != Gravity.BOTTOM ? 0 : offsetY);
            getView().setLayoutParams(layoutParams);
        }
    }

    /**
     * Creates the editor sections and sets the default value of any missing setting
     */
    private void setDefaults() {
        // setDefault never overwrites, so an id loaded from JSON is kept and a new one is
        // generated only for new modules.
        setDefault(PREF_ID, RenderModuleId.nextId());
        for (ModuleSection section : getSpec().getSections()) {
            // Hidden sections get no editor entry, but their settings still receive defaults.
            if (section.isVisible(this)) {
                addSection(section.getKey(), section.getTitleRes(), section.getEditorClassName(),
                        section.getPriority(this).ordinal());
            }
            for (ModuleSetting setting : section.getSettings(this)) {
                // Missing keys get defaults, and existing keys are replayed through dataChanged so
                // the view matches loaded values during construction.
                if (!mSettings.has(setting.getKey())) {
                    Object defaultValue = setting.getDefaultValue(this);
                    if (defaultValue == null) {
                        AppLog.warn(TAG, "Null default for: " + setting.getKey());
                    }
                    setDefault(setting.getKey(), defaultValue);
                } else {
                    dataChanged(setting.getKey());
                }
            }
        }
    }

    /**
     * Rebuilds the editor sections and the default values
     */
    public final void invalidateSections() {
        // Sections are rebuilt from the spec, whose visibility can depend on current values.
        mPreferenceSections.clear();
        setDefaults();
    }

    /**
     * Returns the String value for preference {@code key}. If the preference is stored as a
     * different Json type, the return value will be a {@code toString()} or an empty String in case
     * of JsonNull.
     */
    public final String getString(String key) {
        return getValue(key, String.class, false);
    }

    /**
     * Returns the String value for preference {@code key}. If the preference is stored as a
     * different Json type, the return value will be a {@code toString()} or an empty String in case
     * of JsonNull.
     *
     * @param ignoreFormulas if true, the value is evaluated ignoring any formulas
     */
    public final String getString(String key, boolean ignoreFormulas) {
        return getValue(key, String.class, ignoreFormulas);
    }


    /**
     * Returns the float value for preference {@code key}. If the value is missing or invalid,
     * 0 is returned.
     *
     * @param key key of the preference
     * @return float value
     */
    public final float getFloat(String key) {
        float value = 0;

        final Number number = getValue(key, Number.class, false);
        if (number != null) {
            try {
                value = number.floatValue();
            } catch (NumberFormatException e) {
                AppLog.warnWithCause(TAG, "Invalid number for: " + key, e);
            }
        }
        return value;
    }

    /**
     * Returns the scaling sensitive float value for preference {@code key}
     */
    public final float getScalingSensitiveFloat(String key) {
        float value = getFloat(key);
        // Zero skips the multiply. For example, 4 with a scaling factor of 1.5 gives 6.
        return (value != 0) ? value * mKContext.getScreenState().getScaleValue() : value;
    }

    /**
     * Returns the preference value for {@code key} as an size based on DP units
     */
    public final float getSize(String key) {
        // The setting is in dp and converted to pixels by the KContext.
        return (float) mKContext.toPixels(getFloat(key));
    }

    /**
     * Returns the preference value for {@code key} as color int. If the key is not found or is in
     * an invalid format, {@code defColor} is returned.
     */
    public final int getColor(String key, int defColor) {
        // This parses the key string itself, not the stored value for that key.
        return UnitHelper.parseColorOrDefault(key, defColor);
    }

    /**
     * Returns the preference value for {@code key} as an enum based on the givenc {@code enumClass}
     */
    @SuppressWarnings({"unchecked", "ConstantConditions"})
    public final <T extends Enum<T>> T getEnum(Class<T> enumClass, String key) {
        T ret;
        try {
            // Stored text is trimmed and upper-cased, so " left " matches LEFT. A missing, null or
            // unknown value falls back to the enum's first constant.
            ret = Enum.valueOf(enumClass, getString(key).trim().toUpperCase());
        } catch (IllegalArgumentException | NullPointerException e) {
            ret = enumClass.getEnumConstants()[0];
        }
        return ret;
    }

    /**
     * Returns the preference value for {@code key} as a set of enums based on the givenc {@code enumClass}
     */
    public final <T extends Enum<T>> EnumSet<T> getEnumSet(Class<T> enumClass, String key) {
        EnumSet<T> ret = EnumSet.noneOf(enumClass);
        try {
            // Any bad element throws out of the loop, so the set keeps only the entries read
            // before the failure.
            JsonArray array = getJsonArray(key);
            for (int i = 0; i < array.size(); i++) {
                final String value = array.get(i).getAsString();
                ret.add(Enum.valueOf(enumClass, value.trim().toUpperCase()));
            }
        } catch (Exception e) {
            // Just ignore errors
        }
        return ret;
    }

    /**
     * Returns the formula set for preference {@code key}, or an empty String.
     */
    public final String getFormula(String key) {
        return JsonUtils.getStringOrDefault(getJsonObject(PREF_FORMULAS), key, "");
    }

    /**
     * Returns the update flags used by the formula of preference {@code key}.
     */
    protected UpdateFlags getFormulaFlags(String key) {
        // Only formulas already parsed by getFormulaValue are known here; others report NONE.
        if (mFormulas.containsKey(key)) {
            return mFormulas.get(key).getVariables();
        }
        return UpdateFlags.NONE;
    }

    /**
     * Returns the display name of the global linked to preference {@code key}, or an empty String.
     */
    @NonNull
    public final String getGlobalName(String key) {
        String globalKey = JsonUtils.getString(getJsonObject(PREF_GLOBALS), key);
        if (!StringUtils.isEmpty(globalKey)) {
            GlobalsContext globals = getKContext().getGlobals();
            if (globals != null) {
                return globals.getDisplayName(globalKey);
            }
        }
        return "";
    }

    /**
     * Returns the Json Array value for preference {@code key}, or null if missing.
     */
    public final JsonArray getJsonArray(String key) {
        return getValue(key, JsonArray.class, false);
    }

    /**
     * Returns the Json Object value for preference {@code key}, or null if missing.
     */
    public final JsonObject getJsonObject(String key) {
        return getValue(key, JsonObject.class, false);
    }

    /**
     * Returns the KContext of this module
     */
    public KContext getKContext() {
        return mKContext;
    }

    /**
     * Returns the Android Context
     */
    public final Context getContext() {
        return mKContext.getAndroidContext();
    }

    /**
     * Returns the parent module
     */
    public final RenderModule getParent() {
        return mParent;
    }

    /**
     * Returns the parent RootLayerModule
     */
    public RootLayerModule getRoot() {
        RenderModule root = mParent;
        if (root != null) {
            while (root.getParent() != null) {
                root = root.getParent();
            }
            // Walks to the topmost module and casts it; a non-root top throws ClassCastException,
            // and a module with no parent returns null.
            return (RootLayerModule) root;
        }
        return null;
    }

    /**
     * Returns the settings section list
     */
    public final Section[] getPreferenceSections() {
        ArrayList<Section> sectionArray = new ArrayList<>(mPreferenceSections.values());
        Collections.sort(sectionArray, (section, section2) -> section.getOrder() - section2.getOrder());
        return sectionArray.toArray(new Section[sectionArray.size()]);
    }

    /**
     * @return the current preset style definition
     */
    @Deprecated
    public PresetStyle getPresetStyle() {
        // This throws when there is no parent, because getRoot returns null then.
        PresetStyle style = getRoot().getPresetStyle();
        if (style == null) {
            style = PresetStyle.NORMAL;
        }
        return style;
    }

    /**
     * @return an array of files used in this module
     */
    public final KFile[] getResources(boolean includeInvalid) {
        final ArrayList<KFile> files = new ArrayList<>();
        onGetResources(files, includeInvalid);
        final Set<String> existing = new HashSet<>();
        final List<KFile> realFiles = new ArrayList<>();
        // Files are deduplicated by provider URI, keeping the first occurrence and its order.
        for (KFile file : files) {
            String key = file.toProviderFile().getUriString();
            if (!existing.contains(key)) {
                existing.add(key);
                realFiles.add(file);
            }
        }
        return realFiles.toArray(new KFile[0]);
    }

    /**
     * @return the UniqueId of this module
     */
    public final String getId() {
        // The id is cached after the first read, so a later change to PREF_ID is not reflected;
        // hashCode depends on it.
        if (mId == null) {
            mId = getString(PREF_ID);
        }
        return mId;
    }

    /**
     * @return the index of this module inside the parent
     */
    public final int getIndex() {
        return (getParent() instanceof LayerModule)
                ? ((LayerModule) getParent()).indexOf(this)
                : 0;
    }

    /**
     * @return the settings spec of this module
     */
    public final ModuleSpec getSpec() {
        return SpecRegistry.INSTANCE.getSpec(this);
    }

    /**
     * Returns true if it has supported by this env, running {@code envType} as environmental
     * parameter
     */
    public boolean envSupported(KEnvType envType) {
        return true;
    }

    /**
     * Returns true if this module and all its parents are visible
     */
    public boolean isVisible() {
        return getParent() == null || getParent().isVisible();
    }

    /**
     * Returns true if this module has a timed queue active for invalidation
     */
    public boolean hasTimeQueue() {
        // An active color filter keeps the timed queue running even without a running animation.
        boolean hasTimeQueue = getAnimationHelper() != null && getAnimationHelper().isRunning();
        View view = onGetView();
        if (view instanceof ColorFilterHost && ((ColorFilterHost) view).isFilterActive()) {
            hasTimeQueue = true;
        }
        return hasTimeQueue;
    }

    /**
     * Return true if it has native GL support when using instant compile mode
     */
    public boolean hasNativeGLSupport() {
        return false;
    }

    /**
     * Returns true if this module supports the TouchEvents
     */
    public final boolean hasTouch() {
        // The root module takes touch only when the preset style allows it.
        return getParent() != null || getPresetStyle().hasRootTouch();
    }

    /**
     * @return true if this module belongs to a KomponentModule
     */
    public final boolean inKomponent() {
        if (this instanceof KomponentModule) {
            return true;
        } else if (mParent != null) {
            RenderModule parent = mParent;
            // The loop stops before checking the topmost ancestor, so only this module and
            // intermediate parents are tested.
            while (parent.getParent() != null) {
                if (parent instanceof KomponentModule) {
                    return true;
                }
                parent = parent.getParent();
            }
        }
        return false;
    }

    /**
     * Returns true if animations are available and this module is a direct child of the root
     */
    public final boolean hasAnimation() {
        return onRoot() && AppContext.getInstance().hasAnimations();
    }

    /**
     * @return true if this module supports anchoring
     */
    public final boolean hasGravity() {
        return getParent() != null && !(getParent() instanceof StackLayerModule);
    }

    /**
     * @return true if this module has position controls
     */
    public boolean hasPositionControls() {
        return true;
    }

    /**
     * @return true if the parent of this module is the root element
     */
    public boolean onRoot() {
        return getParent() != null && getParent() instanceof RootLayerModule;
    }

    /**
     * @return true if this module supports directional offsets
     */
    public boolean hasOffset() {
        // Offsets apply only under a LayerModule parent that keeps its children's offsets.
        boolean hasOffset = getParent() != null && LayerModule.class.isAssignableFrom(getParent().getClass());
        if (hasOffset) {
            // Check if parent is a LayerModule and its layouting costrains
            hasOffset = ((LayerModule) getParent()).keepsChildOffsets();
        }
        return hasOffset;
    }

    /**
     * @return true if this module contains a given preference
     */
    final boolean hasPreference(String key) {
        return mSettings.has(key);
    }

    /**
     * @param selectedFlag the toggle bits to check
     * @return true if all the given toggle bits are selected. Toggle are bitwise flags.
     */
    public final boolean isToggleEnabled(String prefkey, int selectedFlag) {
        boolean selected = false;
        JsonObject toggles = getJsonObject(PREF_TOGGLES);
        if (toggles != null) {
            int fullFlag = JsonUtils.getInt(toggles, prefkey, 0);
            // All requested bits must be set. For example, a stored 110 matches TOGGLE_FORMULA
            // (10) and TOGGLE_GLOBAL (100), since the values are bit patterns tested with &.
            if ((fullFlag & selectedFlag) == selectedFlag) {
                selected = true;
            }
        }
        return selected;
    }

    /**
     * @return true if a given feature is selected
     */
    protected final boolean hasFeature(int flag) {
        return mDrawFlags.hasFlags(flag);
    }

    /**
     * Adds any shared file used by this module and submodules
     */
    protected void onGetResources(List<KFile> files, boolean includeInvalid) {

    }

    /**
     * Called from the constructor to create the module view
     */
    protected abstract void onCreateView();

    /**
     * Gets the shown view
     */
    protected abstract View onGetView();

    /**
     * @return the module view tagged with this module, or null if there is none
     */
    public View getView() {
        View view = onGetView();
        if (view == null) {
            AppLog.error(TAG, "Module view is null!");
            return null;
        }
        // Gives the view a generated id when it has none and tags it with this module, so a view
        // can be mapped back to its module.
        if (view.getId() == View.NO_ID) {
            view.setId(IdGenerator.nextId());
        }
        view.setTag(this);
        return view;
    }

    /**
     * Called when a data set is changed in any preference, especially used to update the view of
     * the module. The implementation should decide if a view update is necessary by the {@code
     * key}.
     *
     * @param key the key of the changed Preference
     * @return if the view has changed
     */
    protected abstract boolean onDataChanged(String key);

    /**
     * Called when a module needs to update, {@code updateFlags} contains the reason for the update
     *
     * @param updateFlags the bitwise combination of all the updated elements
     * @return true if an update is necessary
     */
    protected abstract boolean onUpdate(UpdateFlags updateFlags);

    /**
     * Called when the global {@code variableName} changes, refreshes the preferences using it
     */
    @CallSuper
    protected void onGlobalChanged(@NonNull String variableName) {
        JsonObject toggles = getJsonObject(PREF_TOGGLES);
        JsonObject globals = getJsonObject(PREF_GLOBALS);
        boolean globalChanged = false;
        // This throws if PREF_TOGGLES is missing, so setDefaults must have created it. Globals are
        // compared case-insensitively on the stored side only, so variableName must be lower case.
        for (Map.Entry<String, JsonElement> toggle : toggles.entrySet()) {
            String prefName = toggle.getKey();
            JsonElement element = toggle.getValue();
            // 100 equals TOGGLE_GLOBAL.
            int toggle_global = element.getAsInt() & 100;
            if (toggle_global == 100) {
                String global = JsonUtils.getStringOrDefault(globals, prefName, "");
                if (global != null && global.toLowerCase().equals(variableName)) {
                    globalChanged = true;
                    dataChanged(prefName);
                }
            }
        }

        // Only formulas already parsed are checked for the global.
        for (final String formulaKey : mFormulas.keySet()) {
            if (mFormulas.get(formulaKey).hasVariable(variableName)) {
                dataChanged(formulaKey);
                globalChanged = true;
            }
        }

        if (mTouchEvents != null) {
            for (TouchEvent te : mTouchEvents) {
                if (te != null && te.isKeyUsed(variableName)) {
                    te.updateUri(UpdateFlags.GLOBALS);
                }
            }
        }

        if ((getAnimationHelper() != null && getAnimationHelper().needsUpdate(UpdateFlags.GLOBALS))
                && getView() != null) {
            getView().invalidate();
        }

        if (globalChanged) {
            mLastModified = System.currentTimeMillis();
        }
    }

    /**
     * Called to fill the used flags
     */
    protected abstract void onFillUsedFlags(UpdateFlags needFlags, FeatureFlags features, Set<String> globals);

    /**
     * Called when module is updated for the first time
     */
    @CallSuper
    protected void onFirstUpdate() {

    }

    /**
     * Called when the scaling has changed
     */
    protected abstract void onScalingChanged();

    /**
     * Returns the preference value for animations as a {@code JsonObject} at a specific {@code
     * mIndex}
     *
     * @param index the index of the animation {@code JsonObject}
     * @return the preference value for animations as a {@code JsonObject}
     */
    public JsonObject getAnimationObject(int index) {
        JsonArray animations = getJsonArray(PREF_ANIMATIONS);
        if (animations != null && animations.size() > index) {
            return animations.get(index).getAsJsonObject();
        }
        return null;

    }

    /**
     * Returns the preference value for animations as a {@code JsonArray}
     *
     * @return the preference value for animations as a {@code JsonArray}
     */
    public JsonArray getAnimations() {
        return getJsonArray(PREF_ANIMATIONS);
    }

    /**
     * Returns the preference value for TouchEvents as a {@code JsonObject}
     *
     * @param index the index of the TouchEvent {@code JsonObject}
     * @return the preference value for TouchEvent as a {@code JsonObject} at given {@code mIndex}
     */
    public final JsonObject getTouchEventObject(int index) {
        JsonArray touches = getJsonArray(PREF_EVENTS);
        if (touches != null && touches.size() > index) {
            return touches.get(index).getAsJsonObject();
        }
        return null;
    }

    /**
     * Returns the preference value for TouchEvents as a {@code List<TouchEvent>}
     *
     * @return the preference value for TouchEvents as a {@code List<TouchEvent>}
     */
    public final List<TouchEvent> getTouchEvents() {
        // Events are rebuilt lazily while dirty, and only when touch is allowed. A static string
        // serves as the lock shared by all modules.
        synchronized (TAG) {
            if (mTouchEventsDirty && hasTouch()) {
                final JsonArray events = getJsonArray(PREF_EVENTS);
                if (events != null && events.size() > 0) {
                    if (mTouchEvents == null) {
                        mTouchEvents = new ArrayList<>();
                    } else {
                        mTouchEvents.clear();
                    }
                    for (int i = 0; i < events.size(); i++) {
                        final JsonElement element = events.get(i);
                        if (element != null && element.isJsonObject()) {
                            mTouchEvents.add(new TouchEvent(this, element.getAsJsonObject(), i));
                        } else {
                            AppLog.warn(TAG, "Invalid TouchEvent data: " + element);
                        }
                    }
                } else {
                    mTouchEvents = null;
                }
                mTouchEventsDirty = false;
            }
        }
        if (mTouchEvents != null) {
            return Collections.unmodifiableList(mTouchEvents);
        } else {
            return null;
        }
    }

    /**
     * Draws the module to a canvas {@code canvas}. This method must be called after a top level
     * update() to ensure fresh data
     *
     * @param canvas the canvas to draw on
     */
    protected void drawOnBitmap(Canvas canvas) {
        View mView = getView();
        mView.invalidate();
        mView.draw(canvas);
    }

    /**
     * Called when touch occurs
     */
    @Nullable
    public TouchEvent[] onTouch(RectF touchArea, Rect viewBounds, int x, int y, RenderBounds renderer, TouchType touchType) {
        // If this module is not visible, do not process events!
        if (!isVisible()) {
            return null;
        }

        TouchEvent[] actions = null;
        List<TouchEvent> events = getTouchEvents();
        if (events!=null && events.size() != 0) {
            ArrayList<TouchEvent> found = new ArrayList<>();

            // The hit test ignores the event, so it is the same for each one; title and summary
            // are read, but their values are not used.
            for (TouchEvent event : getTouchEvents()) {
                if (event.hasAction() && event.getType() == touchType) {
                    if (checkHit(touchArea, viewBounds, x, y, renderer)) {
                        getTitle();
                        getSummary();
                        found.add(event);
                    }
                }
            }
            if (found.size() > 0) {
                actions = found.toArray(new TouchEvent[found.size()]);
            }
        }
        return actions;
    }

    /**
     * Renders the module into a new bitmap scaled to fit the given width and height
     *
     * @param viewSize the maximum width of the bitmap
     * @param targetSize the maximum height of the bitmap
     * @return the rendered bitmap
     */
    public Bitmap createBitmap(float viewSize, float targetSize) {
        float width = Math.max(1, getView().getWidth());
        float height = Math.max(1, getView().getHeight());

        // A uniform scale fits the box. For example, a 200x100 view in a 100x100 box gives a scale
        // of 0.5 and a 100x50 bitmap. Sizes are at least 1 to avoid dividing by zero.
        float viewScale = Math.min(viewSize / width, targetSize / height);

        // Ensure everything is applied
        update(UpdateFlags.ALL);

        Bitmap bitmap = Bitmap.createBitmap((int) (width * viewScale), (int) (height * viewScale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(viewScale, viewScale);

        drawOnBitmap(canvas);

        return bitmap;
    }

    /**
     * @return the current AnimationHelper for the current selected animation or null
     */
    @Nullable
    public AnimationHelper getAnimationHelper() {
        synchronized (TAG) {
            // The helper is rebuilt only when dirty and animations are available; otherwise the
            // old helper, possibly null, is returned.
            if (mAnimationsDirty && hasAnimation()) {
                JsonArray animations = getJsonArray(PREF_ANIMATIONS);
                if (animations != null && animations.size() > 0) {
                    mAnimationHelper = new AnimationHelper(getKContext(), animations);
                } else {
                    mAnimationHelper = null;
                }
                mAnimationsDirty = false;
            }
        }
        return mAnimationHelper;
    }

    /**
     * Checks whether or not the {@code x} and {@code y} parameters intercepts with this module
     * bounds
     */
    protected boolean checkHit(RectF touchArea, Rect viewBounds, int x, int y, RenderBounds renderer) {
        return getTouchRect(viewBounds, touchArea, renderer) && touchArea.contains(x, y);
    }

    /**
     * @param needFlags    the update flags used to render this module
     * @param featureFlags the draw features used to render this module
     */
    protected final void fillFlags(@Nullable UpdateFlags needFlags, @Nullable FeatureFlags featureFlags, @Nullable Set<String> globals) {
        // The cache is rebuilt only when dirty, under the update-cache lock; the getters below
        // read the cached objects directly.
        synchronized (mUpdateFlagsCache) {
            if (mUsedFlagsCacheDirty) {
                mUpdateFlagsCache.clear();
                mFeatureFlagsCache.clear();
                mUsedGlobals.clear();

                // Check TouchEvents
                if (hasTouch() && getTouchEvents() != null) {
                    for (TouchEvent t : getTouchEvents()) {
                        t.fillUsedFlags(mUpdateFlagsCache, mFeatureFlagsCache);
                    }
                }

                // Check Formulas, include used formula flags
                for (TemplateParser p : mFormulas.values()) {
                    mUpdateFlagsCache.merge(p.getVariables());
                    mFeatureFlagsCache.merge(p.getFunctionRegistry());
                    mUsedGlobals.addAll(p.getVariableNames());
                }

                // Check Global toggles
                JsonObject toggles = getJsonObject(PREF_TOGGLES);
                JsonObject globalRefs = getJsonObject(PREF_GLOBALS);
                // Like onGlobalChanged, this needs PREF_TOGGLES to exist; 100 is TOGGLE_GLOBAL.
                for (Map.Entry<String, JsonElement> toggle : toggles.entrySet()) {
                    String prefName = toggle.getKey();
                    int toggle_global = toggle.getValue().getAsInt() & 100;
                    if (toggle_global != 100) {
                        continue;
                    }
                    String global = JsonUtils.getStringOrDefault(globalRefs, prefName, "");
                    GlobalsContext globals2 = getKContext().getGlobals();
                    if (globals2 != null) {
                        mUpdateFlagsCache.merge(globals2.getGlobalUpdateFlags(global));
                        mFeatureFlagsCache.merge(globals2.getGlobalFeatureFlags(global));
                    }
                    mUsedGlobals.add(global);
                }

                // Check animations
                if (hasAnimation() && getAnimationHelper() != null) {
                    // Animation flags count only in preview, or when the preset style has no
                    // OpenGL backend.
                    if (getKContext().isPreview() || !getPresetStyle().hasOpenGLBackend()) {
                        getAnimationHelper().fillUsedFlags(mUpdateFlagsCache, mFeatureFlagsCache);
                    }
                }

                // Check custom modules
                onFillUsedFlags(mUpdateFlagsCache, mFeatureFlagsCache, mUsedGlobals);

                // This is cleared after onFillUsedFlags, so subclasses see the module's own flags
                // merged first.
                mUsedFlagsCacheDirty = false;
            }

            // Fill parameters
            if (needFlags != null) {
                needFlags.merge(mUpdateFlagsCache);
            }
            if (featureFlags != null) {
                featureFlags.merge(mFeatureFlagsCache);
            }
            if (globals != null) {
                globals.addAll(mUsedGlobals);
            }
        }
    }

    /**
     * Returns the anchor mode for this module
     *
     * @return the anchor mode for this module
     */
    protected AnchorMode getAnchorMode() {
        return getEnum(AnchorMode.class, "position_anchor");
    }

    /**
     * Convenience method for gets the resource string for given id
     */
    protected final String getStringResource(int resId) {
        return mKContext.getAndroidContext().getResources().getString(resId);
    }

    /**
     * @return an icon representing this module
     * @deprecated
     */
    @Deprecated
    public abstract IIcon getIcon();

    /**
     * @return a Material icon drawable resource
     */
    @DrawableRes
    public abstract int getIconRes();

    /**
     * @return a short String summarizing the module settings
     */
    public abstract String getSummary();

    /**
     * @return a longer String describing the module
     */
    public abstract String getDescription();

    /**
     * @return the default title for this module
     */
    protected abstract String getDefaultTitle();

    /**
     * @return the title of the element as it will be shown inside layers
     */
    public final String getTitle() {
        String title = getString(PREF_TITLE);
        return (title != null && title.length() != 0) ? title : getDefaultTitle();
    }

    /**
     * Sets the given {@code requestFlags}
     *
     * @param feature  the requested feature
     * @param override true if the feature should also be requested on the parents
     */
    public void requestFeature(int feature, boolean override) {
        // Requests propagate up the parent chain before the local flag is set.
        if (override && getParent() != null) {
            getParent().requestFeature(feature, true);
        }
        mDrawFlags.addFlags(feature);
    }

    /**
     * @return true if this module is accessible only by the RootLayerModule
     */
    public boolean rootOnly() {
        return false;
    }

    protected final void scalingChanged() {
        View mView = getView();
        // This checks only the bottom padding key, assuming all four padding keys exist together.
        if (hasPositionControls() && hasPreference("position_padding_bottom")) {
            mView.setPadding(
                    (int) getSize("position_padding_left"),
                    (int) getSize("position_padding_top"),
                    (int) getSize("position_padding_right"),
                    (int) getSize("position_padding_bottom")
            );
            invalidateViewOffset();
        }
        onScalingChanged();
    }

    /**
     * Stores a value for {@code key}; when {@code overwrite} is false only missing keys are set
     *
     * @return true if the value changed
     */
    private boolean setValue(@NonNull String key, Object setting, boolean overwrite) {
        boolean changedValue = true;

        JsonElement elem = mSettings.get(key);
        // A change is detected only for primitive values by string compare, so 5 and "5" count as
        // equal. Arrays and objects always count as changed, and so does null, although nothing is
        // stored for it.
        if (setting != null && overwrite && elem != null && elem.isJsonPrimitive()) {
            changedValue = !setting.toString().equals(elem.getAsString());
        }

        // A null value is never stored. When not overwriting, only a missing key is written.
        if (setting != null && (overwrite || elem == null)) {
            if (Number.class.isAssignableFrom(setting.getClass())) {
                mSettings.add(key, new JsonPrimitive((Number) setting));

            } else if (String.class.isAssignableFrom(setting.getClass())) {
                mSettings.add(key, new JsonPrimitive((String) setting));

            } else if (JsonElement.class.isAssignableFrom(setting.getClass())) {
                mSettings.add(key, (JsonElement) setting);

            } else if (Boolean.class.isAssignableFrom(setting.getClass())) {
                mSettings.add(key, new JsonPrimitive((Boolean) setting));

            } else {
                // Default to string
                mSettings.add(key, new JsonPrimitive(setting.toString()));
            }
        }

        if (overwrite && changedValue) {
            mLastModified = System.currentTimeMillis();
        }

        // Defaults always notify, even when not written, so subclasses see the existing value as
        // well.
        if (!overwrite || changedValue) {
            dataChanged(key);
        }

        return changedValue;
    }

    /**
     * Replaces any occurrence of {@code search} String with {@code replace} String
     *
     * @param options the options related to this search
     * @return number of matches
     */
    public int searchAndReplace(String search, String replace, EnumSet<TextReplaceOptions> options) {

        ArrayList<String> changedPrefs = new ArrayList<>();

        // Check Formulas
        final JsonObject formulas = getJsonObject(PREF_FORMULAS);
        // This mutates the formulas object in place, then stores it back.
        for (String formulaName : formulas.keySet()) {
            String value = formulas.get(formulaName).getAsString();
            if (!StringUtils.isEmpty(value)) {
                final String newValue = StringHelper.replaceWithOptions(value, search, replace, options);
                if (!StringUtils.equals(value, newValue)) {
                    formulas.addProperty(formulaName, newValue);
                    changedPrefs.add(String.format("%s", formulaName));
                }
            }
        }
        setValue(PREF_FORMULAS, formulas, true);

        if (hasAnimation()) {
            JsonArray animations = getJsonArray(PREF_ANIMATIONS);
            if (animations != null && animations.size() > 0) {
                for (int i = 0; i < animations.size(); i++) {
                    JsonObject animation = animations.get(i).getAsJsonObject();

                    // Check Animations legacy formulas
                    String legacyFormula = JsonUtils.getStringOrDefault(animation, "formula", "");
                    if (!StringUtils.isEmpty(legacyFormula)) {
                        final String newValue = StringHelper.replaceWithOptions(legacyFormula, search, replace, options);
                        if (!StringUtils.equals(legacyFormula, newValue)) {
                            animation.addProperty("formula", newValue);
                            changedPrefs.add(PREF_ANIMATIONS);
                        }
                    }

                    // Check Animation formulas
                    final JsonObject projectFormulas = JsonUtils.getJsonObject(animation, PREF_FORMULAS);
                    if (projectFormulas != null) {
                        for (Map.Entry<String, JsonElement> formula : projectFormulas.entrySet()) {
                            String value = formula.getValue().getAsString();
                            if (!StringUtils.isEmpty(value)) {
                                final String newValue = StringHelper.replaceWithOptions(value, search, replace, options);
                                if (!StringUtils.equals(value, newValue)) {
                                    projectFormulas.addProperty(formula.getKey(), newValue);
                                    changedPrefs.add(PREF_ANIMATIONS);
                                }
                            }
                        }
                    }
                }
            }
            // The key can be added once per changed formula, so the count may include duplicates.
            if (changedPrefs.contains(PREF_ANIMATIONS)) {
                setValue(PREF_ANIMATIONS, animations);
                mAnimationsDirty = true;
            }
        }

        // This notifies a second time for each key; the return value counts entries, not distinct
        // keys.
        for (String pref : changedPrefs) {
            dataChanged(pref);
        }

        return changedPrefs.size();
    }

    /**
     * Sets the value for preference {@code key}
     *
     * @return true if the value changed
     */
    public final boolean setValue(String key, Object setting) {
        return setValue(key, setting, true);
    }

    /**
     * Sets an animation setting changing the {@code parameter} of the animation at {@code index}
     */
    public void setAnimationValue(int index, @NonNull String parameter, Object value) {
        JsonArray animations = getJsonArray(PREF_ANIMATIONS);
        if (animations != null && animations.size() > index) {
            JsonObject animation = animations.get(index).getAsJsonObject();
            JsonUtils.putValue(animation, parameter, value);
            setValue(PREF_ANIMATIONS, animations);
            mAnimationsDirty = true;
        }
    }

    /**
     * Overrides settings in this {@code RenderModule} with the supplied {@code settings}
     */
    public void copyValues(JsonObject settings) {
        // Only existing and not locked values are updated
        for (Map.Entry<String, JsonElement> entry : settings.entrySet()) {
            String key = entry.getKey();
            JsonElement value = entry.getValue();
            // Locked keys and keys unknown to this module are skipped, so copying never adds new
            // settings.
            if (!isToggleEnabled(key, TOGGLE_LOCKED)) {
                if (mSettings.has(key)) {
                    setValue(key, value);
                }
            }
        }
    }

    /**
     * Sets a default value for {code key}, default values are those values not directly modified by
     * the user.
     */
    public final void setDefault(String key, Object setting) {
        setValue(key, setting, false);
    }

    /**
     * Sets an formula for preference {@code key}
     */
    public final void setFormula(String key, String value) {
        JsonObject formulas = getJsonObject(PREF_FORMULAS);
        formulas.addProperty(key, value);
        setValue(PREF_FORMULAS, formulas, true);
        // This notifies for the target key so its view updates to use the formula.
        dataChanged(key);
    }

    /**
     * Sets an global for preference {@code key}
     */
    public final void setGlobal(String key, String globalName) {
        JsonObject globals = getJsonObject(PREF_GLOBALS);
        globals.addProperty(key, globalName);
        setValue(PREF_GLOBALS, globals, true);
        onGlobalChanged(globalName);
    }

    /**
     * Enables/disables the data notifications
     */
    public final void setNotifyDataChanges(boolean value) {
        mNotifyDataChange = value;
    }

    /**
     * Sets the title of this module
     */
    public final void setTitle(String setting) {
        setValue(PREF_TITLE, (setting != null ? setting : "").trim());
    }

    /**
     * Sets a {@code selected} toggle bitwise flag
     */
    public final void setToggle(String key, int selected, boolean enabled) {
        // An XOR flips only when the state differs, so calling it twice with the same arguments is
        // harmless. Turning a formula off drops its cached parser.
        boolean changed = enabled!=isToggleEnabled(key, selected);
        if (changed) {
            JsonObject toggles = getJsonObject(PREF_TOGGLES);
            int toggle = JsonUtils.getInt(toggles, key, 0);
            toggle ^= selected;
            toggles.addProperty(key, toggle);
            setValue(PREF_TOGGLES, toggles);
            if ((selected & TOGGLE_FORMULA) != 0 && !enabled) {
                mFormulas.remove(key);
            }
            dataChanged(key);
        }
    }

    /**
     * Sets a TouchEvent at a specific {@code mIndex}, changing a specific {@code parameter} with a
     * {@code value}
     */
    public void setTouchEventValue(int index, @NonNull String parameter, Object value) {
        JsonArray animations = getJsonArray(PREF_EVENTS);
        if (animations != null && animations.size() > index) {
            JsonObject touch = animations.get(index).getAsJsonObject();
            JsonUtils.putValue(touch, parameter, value);
            setValue(PREF_EVENTS, animations);
            mTouchEventsDirty = true;
        }
    }

    public boolean getTouchRect(Rect viewBounds, RectF touchArea, RenderBounds renderer) {
        final View touchView = getView();

        touchView.getDrawingRect(viewBounds);
        // For rotated views under a RenderBounds parent, the rotated bounds are used before moving
        // them into renderer coordinates.
        if (touchView instanceof RotatableView && touchView.getParent() instanceof RenderBounds) {
            touchArea.set(viewBounds);
            ((RotatableView) touchView).getRotationHelper().mapRect(touchArea);
            touchArea.roundOut(viewBounds);
        }
        try {
            renderer.offsetDescendantRectToMyCoords(touchView, viewBounds);
        } catch (IllegalArgumentException iae) {
            AppLog.warn(TAG, "Unable to offset to root: " + iae.getMessage());
        }
        // Padding is excluded, so touches on the padding do not hit.
        viewBounds.left += touchView.getPaddingLeft();
        viewBounds.top += touchView.getPaddingTop();
        viewBounds.right -= touchView.getPaddingRight();
        viewBounds.bottom -= touchView.getPaddingBottom();

        touchArea.set(viewBounds);

        // The renderer bounds check applies only when animations are enabled.
        return !AppContext.getInstance().hasAnimations() || renderer.isInBounds(touchView, touchArea);
    }

    /**
     * Writes a copy of the settings of this module
     *
     * @param out the Writer to fill with module data
     */
    protected void getSettingsCopy(JsonWriter out, Set<String> removeKeys, @Nullable String referenceId, boolean forceKey, boolean includeHidden) throws IOException {
        // Notifications are muted while writing; an IOException skips re-enabling them.
        setNotifyDataChanges(false);
        out.beginObject();
        RenderModuleSettingsWriter.write(mKContext, getSettings(), out, removeKeys, includeHidden);
        out.endObject();
        setNotifyDataChanges(true);
    }

    /**
     * @return the raw JsonObject settings of this module
     */
    protected final JsonObject getSettings() {
        return mSettings;
    }

    /**
     * @return the time (in ms) of the last modification for this module
     */
    public long lastModified() {
        return mLastModified;
    }

    /**
     * @return the mandatory update flags needed for updating this module (e.g. variables, etc)
     */
    @NonNull
    public final UpdateFlags getUpdateFlags() {
        // This fills the cache first if stale; the returned object is the live cache and is
        // cleared by later refills.
        if (mUsedFlagsCacheDirty) {
            fillFlags(null, null, null);
        }
        synchronized (mUpdateFlagsCache) {
            return mUpdateFlagsCache;
        }
    }

    /**
     * @return the effects features needed for drawing this module and submodules
     */
    @NonNull
    public final FeatureFlags getFeatureFlags() {
        if (mUsedFlagsCacheDirty) {
            fillFlags(null, null, null);
        }
        synchronized (mFeatureFlagsCache) {
            return mFeatureFlagsCache;
        }
    }

    /**
     * @return a set of the used global in this and child modules
     */
    @NonNull
    public final Set<String> getUsedGlobals() {
        if (mUsedFlagsCacheDirty) {
            fillFlags(null, null, null);
        }
        synchronized (mUpdateFlagsCache) {
            return mUsedGlobals;
        }
    }

    /**
     * Marks all the used flags as dirty and recursively all the parent hierarchy
     */
    protected final void markUsedFlagsAsDirty() {
        // This stops early when already dirty, assuming ancestors are dirty too. Each parent's own
        // call also walks upward, so ancestors are visited more than once.
        if (!mUsedFlagsCacheDirty) {
            mUsedFlagsCacheDirty = true;
            RenderModule parent = getParent();
            while (parent != null) {
                parent.markUsedFlagsAsDirty();
                parent = parent.getParent();
            }
        }
    }

    /**
     * Updates the view if needed by {@code needFlags}
     *
     * @param flags the bitwise request update flags
     * @return true if the module needs a redraw
     */
    public final boolean update(UpdateFlags flags) {
        UpdateFlags theFlags = new UpdateFlags(flags.getFlags());
        boolean changed = mDirty || theFlags.equals(UpdateFlags.ALL);

        // The first update forces ALL flags and rebuilds events, animations and used flags.
        if (!mModuleCreated) {
            mModuleCreated = true;
            onFirstUpdate();
            mTouchEventsDirty = true;
            mAnimationsDirty = true;
            markUsedFlagsAsDirty();
            theFlags = UpdateFlags.ALL;
        }
        // The check is against the union of used flags. Only formulas whose variables match are
        // re-notified; intent events are skipped.
        if (theFlags.intersects(getUpdateFlags())) {
            // Check if we need to update a dynamic formula or TouchEvent
            for (final String formulaKey : mFormulas.keySet()) {
                if (theFlags.intersects(mFormulas.get(formulaKey).getVariables())) {
                    dataChanged(formulaKey);
                    changed = true;
                }
            }
            if (mTouchEvents != null) {
                for (TouchEvent te : mTouchEvents) {
                    if (te != null && !te.isIntent()) {
                        te.updateUri(theFlags);
                    }
                }
            }
            // Let the view update
            changed = onUpdate(theFlags) || changed;
        }

        if (((getAnimationHelper() != null && getAnimationHelper().needsUpdate(theFlags)) || changed)
                && getView() != null) {
            getView().invalidate();
        }

        // Dirty is cleared after notifications here, so the dataChanged calls above do not leave
        // the module dirty.
        mDirty = false;
        return changed;
    }


    public void upgrade(int prev) {
        // Upgrade
        if (prev < 3) {
            // Removes old AnimationEngine and convert it to a master animation
            String mode = JsonUtils.getString(mSettings, "animation_mode");
            if (!TextUtils.isEmpty(mode) && !"DISABLED".equalsIgnoreCase(mode)) {
                try {
                    JsonObject animation = new JsonObject();
                    animation.addProperty("type", "SCROLL");
                    animation.addProperty("action", mode);
                    animation.addProperty("center", JsonUtils.getString(mSettings, "animation_center"));
                    animation.addProperty("rule", JsonUtils.getString(mSettings, "animation_rule"));
                    animation.addProperty("anchor", JsonUtils.getString(mSettings, "animation_anchor"));
                    animation.addProperty("speed", JsonUtils.getInt(mSettings, "animation_speed", 100));
                    animation.addProperty("amount", JsonUtils.getInt(mSettings, "animation_amount", 100));

                    // addAnimation writes it into the settings saved with the preset.
                    addAnimation(new AnimationModule(getKContext(), animation));
                } catch (Exception e) {
                    AppLog.errorWithCause(TAG, "Unable to upgrade animations", e);
                }
            }
        } else if (prev < 6) {
            JsonArray animations = AnimationsUpgrader.upgradeToV6(mSettings);
            setValue(PREF_ANIMATIONS, animations);
        }
        // Offsets reset only for modules not directly on the root.
        if (prev < 7 && !onRoot()) {
            setValue("position_offset_x", 0);
            setValue("position_offset_y", 0);
        }
        if (prev < 8) {
            JsonArray events = TouchEventsUpgrader.upgradeToV8(mSettings);
            setValue(PREF_EVENTS, events);
            mTouchEventsDirty = true;
        }
        if (prev < 9) {
            JsonArray animations = AnimationsUpgrader.upgradeToV9(mSettings);
            setValue(PREF_ANIMATIONS, animations);
            mAnimationsDirty = true;
        }

    }

    protected final boolean isModuleCreated() {
        return mModuleCreated;
    }

    protected void invalidate(String key) {
        dataChanged(key);
    }

    /**
     * Adds a new TouchEvent
     *
     * @return the newly created TouchEvent
     */
    public final TouchEvent addTouchEvent() {
        JsonArray events = getJsonArray(PREF_EVENTS);
        if (events == null) {
            events = new JsonArray();
        }

        TouchEvent event = new TouchEvent(this, null, events.size());
        events.add(event.toJson());
        setValue(PREF_EVENTS, events);
        mTouchEventsDirty = true;
        markUsedFlagsAsDirty();
        return event;
    }

    /**
     * Removes the TouchEvent at {@code index} from the PREF_EVENTS JsonArray
     */
    public final void removeTouchEvent(int index) {
        JsonArray events = getJsonArray(PREF_EVENTS);
        if (events != null && events.size() > index) {
            events.remove(index);
        }
        // An out-of-range index still rewrites and notifies; a missing array stores nothing, since
        // null is ignored.
        setValue(PREF_EVENTS, events);
        mTouchEventsDirty = true;
    }

    /**
     * Adds an animation to the PREF_ANIMATIONS JsonArray
     */
    public final void addAnimation(AnimationModule animation) {
        if (animation != null) {
            JsonArray animations = getJsonArray(PREF_ANIMATIONS);
            if (animations == null) {
                animations = new JsonArray();
            }
            animations.add(animation.toJson());
            setValue(PREF_ANIMATIONS, animations);
            mAnimationsDirty = true;
        }
    }

    /**
     * Removes the animation at {@code index} from the PREF_ANIMATIONS JsonArray
     */
    public final void removeAnimation(int index) {
        JsonArray animations = getJsonArray(PREF_ANIMATIONS);
        if (animations != null && animations.size() > index) {
            animations.remove(index);
        }
        setValue(PREF_ANIMATIONS, animations);
        mAnimationsDirty = true;
    }

    /**
     * Swaps the animation at {@code from} with the one {@code to} positions away in the
     * PREF_ANIMATIONS JsonArray
     */
    public final void moveAnimation(int from, int to) {
        JsonArray animations = getJsonArray(PREF_ANIMATIONS);
        // to is a relative distance, so from=2, to=-1 swaps items 2 and 1.
        if (animations != null && from >= 0 && from < animations.size() && from + to >= 0 && from + to < animations.size()) {
            JsonElement a = animations.get(from);
            animations.set(from, animations.get(from + to));
            animations.set(from + to, a);
            setValue(PREF_ANIMATIONS, animations);
            mAnimationsDirty = true;
        } else {
            AppLog.warn(TAG, "Invalid animation move requested, from: " + from + " by " + to);
        }
    }

    /**
     * Adds a data change listener
     */
    public void addOnDataChangeListener(@NonNull DataChangeListener listener) {
        // Duplicate listeners are ignored.
        if (!mDataChangeListeners.contains(listener)) {
            mDataChangeListeners.add(listener);
        }
    }

    /**
     * Removes a data change listener
     */
    public void removeOnDataChangeListener(@NonNull DataChangeListener listener) {
        mDataChangeListeners.remove(listener);
    }

    /**
     * Removes all data change listeners
     */
    public void removeOnDataChangeListeners() {
        mDataChangeListeners.clear();
    }

    @Override
    public String toString() {
        return String.format("%s@%s", this.getClass().getSimpleName(), getId());
    }

    @Override
    public final int hashCode() {
        return getId().hashCode();
    }

    /**
     * Section details to be added in the Editor
     */
    public static class Section
    {

        private final String className;
        private final String title;
        private final int order;

        public Section(String title, String className, int order) {
            this.title = title;
            this.className = className;
            this.order = order;
        }

        public Class getEditorClass() throws ClassNotFoundException {
            String preferencesName = "org.lansaza.lib.editor.settings." + className;
            return Class.forName(preferencesName);
        }

        public String getTitle3() {
            return title;
        }

        protected int getOrder() {
            return order;
        }
    }

    /**
     * Listener of module data changes
     */
    public interface DataChangeListener
    {
        void onModuleDataChanged(RenderModule module, String key);
    }

}
