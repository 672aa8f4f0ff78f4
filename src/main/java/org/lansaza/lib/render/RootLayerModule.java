/*
 * Builds the top of a preset's render tree: a flow-capable layer that also owns the preset
 * background, the preset style and the root view that every child draws into. The constructor may
 * decrypt a read-only block of child modules, then marks the module ready and forces a first
 * measure at screen size. Setting changes under background_ keys drive the root view and rebuild
 * bitmap requests through invalidateContentRequest. onUpdate later installs those bitmaps once
 * their cache is filled, and remeasures when the view asks. The ready flag gates all non-forced
 * measuring and all update work, and presetStyle caches a stored setting that is read lazily.
 */
package org.lansaza.lib.render;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.lansaza.api.preset.PresetInfo;
import org.lansaza.lib.AppContext;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KEnvType;
import org.lansaza.lib.KFile;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.FeatureFlags;
import org.lansaza.lib.crypto.SeedHelper;
import org.lansaza.lib.content.request.BitmapRequest;
import org.lansaza.lib.content.request.RequestManager;
import org.lansaza.lib.options.BackgroundScroll;
import org.lansaza.lib.options.BackgroundType;
import org.lansaza.lib.options.BitmapColorFilter;
import org.lansaza.lib.options.MaskFilter;
import org.lansaza.lib.options.TouchType;
import org.lansaza.lib.render.view.PaintView;
import org.lansaza.lib.render.view.RenderBounds;
import org.lansaza.lib.utils.JsonUtils;
import crypto.DesCrypto;
import resources.AppResources;

/**
 * RootLayerModule is a special part of Kustom capable of containing not only modules inside, but also layers.
 * It also manages the main preset style and the customizable preset background.
 */
public class RootLayerModule extends FlowsLayerModule implements EncryptedModule {

    private static final String TAG = AppLog.tagFor(RootLayerModule.class);
    /**
     * Settings key under which the preset style is stored; getPresetStyle reads it lazily and
     * setPresetStyle writes it.
     */
    public static final String INTERNAL_STYLE_KEY = "internal_style";

    // Inner root view
    private RenderBounds rootView;

    // A flag to indicate if the view is ready
    private boolean ready;

    // A flag filter set to the root view (we take care of the antialias flag)
    private final DrawFilter drawFilter = new PaintFlagsDrawFilter(Paint.ANTI_ALIAS_FLAG, Paint.ANTI_ALIAS_FLAG);

    // The preset style
    private PresetStyle presetStyle;

    // Custom preset info
    private final PresetInfo presetInfo;

    // Used update flags
    private final UpdateFlags usedFlags = new UpdateFlags();

    // Background requests
    private BitmapRequest backgroundRequest;
    /**
     * Both requests are rebuilt by invalidateContentRequest and handed to the root view as a pair;
     * maskRequest is left null whenever no child paint view masks against the background.
     */
    private BitmapRequest maskRequest;

    /**
     * Main constructor
     *
     * @param kContext the KContext instance where this belong
     * @param parent the parent module
     * @param settings the JSON settings where to pull information from
     */
    public RootLayerModule(KContext kContext,
                           @Nullable RenderModule parent,
                           JsonObject settings,
                           PresetInfo presetInfo) {
        // The superclass constructor runs before presetInfo is assigned, so nothing it reaches can
        // see presetInfo yet.
        super(kContext, parent, settings);
        this.presetInfo = presetInfo;

        // Encrypted child modules are stored as a string under internal_readonly; isLocked treats
        // any non-empty value as a locked preset.
        String data = hasPreference("internal_readonly") ? getString("internal_readonly") : null;

        if (!TextUtils.isEmpty(data)) {
            try {
                // The key comes from getPassword, which hashes the unlock seed with the preset
                // title and author, so a different title or author cannot read the block. The
                // decrypted text must be a JSON array of module objects.
                String decodedData = DesCrypto.decrypt(getPassword(presetInfo), data);
                JsonArray jsonArray = AppContext.getGson().fromJson(decodedData, JsonElement.class).getAsJsonArray();
                if (jsonArray.size() > 0) {
                    for (JsonElement object : jsonArray) {
                        loadModule(object.getAsJsonObject());
                    }
                    // Modules are loaded one by one and invalidated once afterwards; an empty
                    // array skips the invalidation.
                    invalidateModules();
                }

            } catch (Exception | LinkageError e) {
                // Any failure, including a LinkageError, keeps whatever loaded so far and appends
                // a text module reading Corrupted. That module goes through addModule, so the root
                // module cap still applies.
                AppLog.errorWithCause(TAG, "Unable to load encrypted data", e);
                RenderModule tm = new TextModule(this, this, null);
                tm.setValue("text_expression", "Corrupted");
                addModule(tm);
            }
        }
        // ready must be set before the forced measure, because every later non-forced measure and
        // every onUpdate is gated on it.
        ready = true;
        measureAndLayout(true);

        System.currentTimeMillis();
        System.currentTimeMillis();
    }

    /**
     * Measure and layout the inner view
     *
     * @param force whether to force remeasuring of the view
     *
     * @return true if the view was actually measured
     */
    private boolean measureAndLayout(boolean force) {
        System.currentTimeMillis();
        // A forced call skips both the ready check and the needsRemeasure check; a non-forced call
        // made before the constructor finishes returns false.
        if (!force) {
            if (!ready || !rootView.needsRemeasure()) {
                return false;
            }
        }

        int width = getKContext().getScreenState().getWidthValue();
        int height = getKContext().getScreenState().getHeightValue();
        // Both specs are EXACTLY, so the root view always takes the full screen size; for example,
        // a 1080x1920 screen state gives a 1080x1920 layout anchored at 0,0.
        int wspec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int hspec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        try {
            rootView.measure(wspec, hspec);
            rootView.layout(0, 0, width, height);
            if (!getKContext().isPreview()) {
                System.currentTimeMillis();
            }
            return true;
        } catch (IllegalStateException e) {
            // A measure failure is only logged and the caller gets false.
            AppLog.warn(TAG, "Unable to measure: " + e.getMessage());
        }
        return false;
    }

    /**
     * Remeasures the root view if it is marked as invalidated.
     *
     * @return true if it was actually remeasured.
     */
    public boolean remeasureIfReady() {
        // Non-forced, so it does nothing until ready is set and the root view reports that it
        // needs a remeasure.
        return measureAndLayout(false);
    }

    /**
     * Draw the root view to the given canvas.
     *
     * @param canvas the canvas where to draw to
     */
    public void drawRootView(Canvas canvas) {
        // The filter is set on every draw because the canvas comes from the caller; it forces the
        // anti-alias flag on for every paint used while drawing the tree.
        canvas.setDrawFilter(drawFilter);
        rootView.draw(canvas);
    }

    /**
     * @return the configured color for the background
     */
    public int getBackgroundColor() {
        String color = getString("background_color");
        // Falls back to transparent here, whereas onDataChanged passes black as the fallback when
        // it pushes the same key to the root view.
        return getColor(color, Color.TRANSPARENT);
    }

    /**
     * @return the root view
     */
    public RenderBounds getRootView() {
        return rootView;
    }

    /**
     * Force a relayout of a preset.
     */
    public void relayout() {
        // The order matters. Modules are invalidated and the view is measured unconditionally,
        // then scaling listeners run, and a second, conditional measure catches any size change
        // the scaling step caused.
        invalidateModules();
        measureAndLayout(true);
        scalingChanged();
        measureAndLayout(false);
    }

    @Override
    protected void onCreateView() {
        super.onCreateView();
        // The root view is built with the OpenGL choice of the current preset style.
        rootView = new RenderBounds(this, getPresetStyle().hasOpenGLBackend());
    }

    @Override
    protected boolean onDataChanged(String key) {
        // Every background_ key is handled here and returns false without reaching the superclass;
        // background_ keys not listed are ignored.
        if (key.startsWith("background_")) {
            if (key.equals("background_color")) {
                String value = getString(key);
                rootView.setMainColor(getColor(value, Color.BLACK));
            } else if (key.equals("background_scroll")) {
                rootView.setBackgroundScroll(getEnum(BackgroundScroll.class, key));
            } else if (key.equals("background_type")) {
                rootView.setBackgroundType(getEnum(BackgroundType.class, key));
                // Switching the background type changes which flags onFillUsedFlags adds, so the
                // used flags are marked dirty before the bitmap requests are rebuilt.
                markUsedFlagsAsDirty();
                invalidateContentRequest();
            } else if (key.equals("background_bitmap")) {
                invalidateContentRequest();
            } else if (key.equals("background_filter")) {
                rootView.setColorFilter(getEnum(BitmapColorFilter.class, key));
            } else if (key.equals("background_filter_amount")) {
                float val = getFloat(key);
                rootView.setColorFilterAmount(val);
            } else if (key.equals("background_filter_color")) {
                String value = getString(key);
                rootView.setColorFilterColor(getColor(value, Color.WHITE));
            } else if (key.equals("background_blur")) {
                invalidateContentRequest();
            } else if (key.equals("background_dim")) {
                rootView.setDim(getFloat(key));
            }
            return false;

        } else if (key.startsWith("notify_")) {
            if (key.equals("notify_style")) {
                // notify_style only needs a new layout of the root view; other notify_ keys fall
                // through to the superclass.
                rootView.requestLayout();
                return true;
            }
        }
        return super.onDataChanged(key);
    }

    @Override
    public void onFillUsedFlags(UpdateFlags flags, FeatureFlags features, Set<String> variables) {
        super.onFillUsedFlags(flags, features, variables);
        // Flag 2 is requested only for a non-solid background that scrolls.
        if (rootView.getBackgroundType() != BackgroundType.SOLID) {
            if (rootView.getBackgroundScroll() != BackgroundScroll.NONE) {
                flags.add(2L);
            }
        }
        // usedFlags is rebuilt from scratch on each call from the flags the background_bitmap
        // formula references, plus flag 2048 for an image background, and is then merged into the
        // caller's set.
        usedFlags.clear();
        usedFlags.addAll(getFormulaFlags("background_bitmap"));
        if (rootView.getBackgroundType() == BackgroundType.IMAGE && !TextUtils.isEmpty("background_bitmap")) {
            usedFlags.add(2048L);
        }
        flags.addAll(usedFlags);

        // Child animation flags are collected only outside the editor preview and only with the
        // OpenGL backend.
        if (!getKContext().isPreview() && getPresetStyle().hasOpenGLBackend()) {
            for (RenderModule module : getModules()) {
                AnimationHelper animate = module.getAnimationHelper();
                if (animate != null) {
                    animate.fillUsedFlags(flags, features);
                }
            }
        }
    }

    @Override
    protected void onFirstUpdate() {
        super.onFirstUpdate();
        // Rebuilds the background requests on the first update, since invalidateContentRequest
        // does nothing until isModuleCreated reports true.
        invalidateContentRequest();
    }

    @Override
    protected void onGetResources(List<KFile> refs, boolean includeExtra) {
        super.onGetResources(refs, includeExtra);

        BackgroundType bgType = getEnum(BackgroundType.class, "background_type");
        // Only a KFile-style image source is reported as a resource; any other string is skipped.
        if (bgType.equals(BackgroundType.IMAGE)) {
            String source = getString("background_bitmap");
            if (KFile.isKfileString(source)) {
                refs.add(new KFile.Builder(source).build());
            }
        }

        // The notification icon font is reported only for the NOTIFICATION style and only when it
        // is set.
        if (getPresetStyle() == PresetStyle.NOTIFICATION) {
            String font = getString("notify_icon_font");
            if (!StringUtils.isEmpty(font)) {
                refs.add(new KFile.Builder(font).build());
            }

        }
    }

    @Override
    protected View onGetView() {
        return rootView;
    }

    /**
     * Rebuild the background bitmap requests and refresh the views masking the background
     */
    void invalidateContentRequest() {
        // Does nothing before the module is created; onFirstUpdate calls this again later.
        if (!isModuleCreated()) {
            return;
        }
        ArrayList<PaintView> maskPaintView = new ArrayList<>();
        boolean useBlurredMask = false;
        float maskBlurAmount = 0;
        for (RenderModule m : getModules()) {
            if (m instanceof PaintModule) {
                PaintView pv = (PaintView) m.getView();
                // Any module from getModules whose paint view has a background mask turns on the
                // mask request, which uses the largest mask blur among them; for example, blurs 2
                // and 6 give one mask request blurred by 6.
                if (pv.getMaskFilter().isBgMask()) {
                    maskPaintView.add(pv);
                    maskBlurAmount = Math.max(maskBlurAmount, pv.getMaskBlur());
                    useBlurredMask = true;
                }
            }
        }

        BackgroundType type = getEnum(BackgroundType.class, "background_type");
        if (type == BackgroundType.IMAGE) {
            String source = getString("background_bitmap");
            String fallback = getString("background_bitmap", true);
            // Caching is turned off only for a live, non-preview preset on the OpenGL backend.
            boolean noCache = !getKContext().isPreview() && getPresetStyle().hasOpenGLBackend();
            // The stream id keeps the editor apart from each screen, for example root/editor in
            // preview. The mask stream adds the blur amount, as in root/editor/mask/blur:6.0, so
            // masks with different blur never share a stream.
            String streamId = "root/" + (isPreview() ? "editor" : getScreenState().getScreenIdValue());
            AppLog.info(TAG, getScreenState().getTotalHeight() + "X" + getScreenState().getTotalWidth());
            backgroundRequest = RequestManager.bitmapBuilder(streamId)
                    .setPrimarySource(source)
                    .setFallbackSource(fallback)
                    .setContext(getKContext())
                    .setBlur(getFloat("background_blur"))
                    .addParams(UpdateFlags.DEFAULT)
                    .setMaxHeight(getScreenState().getTotalHeight())
                    .setMaxWidth(getScreenState().getTotalWidth())
                    .setNoCache(noCache)
                    .submit(getContext());

            maskRequest = null;
            if (useBlurredMask) {
                maskRequest = RequestManager.bitmapBuilder(streamId + "/mask/blur:" + maskBlurAmount)
                        .setPrimarySource(source)
                        .setFallbackSource(fallback)
                        .setContext(getKContext())
                        .setBlur(maskBlurAmount)
                        .addParams(UpdateFlags.DEFAULT)
                        .setMaxHeight(getScreenState().getTotalHeight())
                        .setMaxWidth(getScreenState().getTotalWidth())
                        .setNoCache(noCache)
                        .submit(getContext());
            }

            // The requests are installed on the view only when the main bitmap is already cached;
            // otherwise onUpdate installs them later, when flag 2048 arrives and the cache has
            // been filled.
            if (backgroundRequest.isCached(getContext())) {
                rootView.setBackgroundRequests(backgroundRequest, maskRequest);
            }

        } else {
            // A non-image background clears both requests on the view. The fields keep their last
            // values, which onUpdate ignores because it also checks for an image type.
            rootView.setBackgroundRequests(null, null);
        }

        // Masked paint views are refreshed in both branches so they pick up the new or cleared
        // background.
        for (PaintView pv : maskPaintView) {
            pv.invalidateMask();
        }
    }

    @Override
    protected void onScalingChanged() {
        super.onScalingChanged();
        // Requests carry the screen's total height and width as their maximum size, so they are
        // rebuilt after a scaling change.
        invalidateContentRequest();
    }

    @Override
    @Nullable
    public TouchEvent[] onTouch(RectF cell, Rect source, int color, int tolerance, RenderBounds targetBounds, TouchType type) {
        // Uses the superclass visibility, because isVisible is overridden below to always return
        // true.
        if (super.isVisible()) {
            return super.onTouch(cell, source, color, tolerance, targetBounds, type);
        }
        return null;
    }

    @Override
    protected boolean onUpdate(UpdateFlags flags) {
        boolean update = super.onUpdate(flags);
        // super.onUpdate always runs, but before ready is set its result is dropped and false is
        // returned.
        if (!ready) {
            return false;
        }
        boolean invalidate = update;
        if (flags.contains(2048L) &&
                rootView.getBackgroundType() == BackgroundType.IMAGE &&
                backgroundRequest != null) {
            // The background is swapped only when the cached bitmap is both stale and present, and
            // only BLURRED or BACKGROUND paint masks are refreshed along with it.
            if (backgroundRequest.isCacheStale(getContext()) && backgroundRequest.isCached(getContext())) {
                rootView.setBackgroundRequests(backgroundRequest, maskRequest);
                for (RenderModule m : getModules()) {
                    if (m instanceof PaintModule) {
                        PaintView pv = (PaintView) m.getView();
                        MaskFilter mf = pv.getMaskFilter();
                        if (mf == MaskFilter.BLURRED || mf == MaskFilter.BACKGROUND) {
                            pv.invalidateMask();
                        }
                    }
                }
                invalidate = true;
            }
        }
        // A pending remeasure takes priority and always invalidates; otherwise a child update or
        // flag 2 or 8192 invalidates.
        if (rootView.needsRemeasure()) {
            remeasureIfReady();
            invalidate = true;
        } else if (update || flags.contains(2L) || flags.contains(8192L)) {
            invalidate = true;
        }
        return invalidate;
    }

    @Override
    public final boolean isVisible() {
        return true;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public String getPassword(PresetInfo info) {
        // A null title or author counts as an empty string.
        String code = SeedHelper.getPresetUnlockSeed() +
                (info.getTitle() != null ? info.getTitle() : "") +
                (info.getAuthor() != null ? info.getAuthor() : "");
        // Formats the hash with at least eight digits; for example, a hash of 42 gives 00000042. A
        // negative hash keeps its sign, so -1234 gives -0001234.
        return String.format("%08d", code.hashCode());
    }

    @Override
    protected String getDefaultTitle() {
        return getStringResource(AppResources.StringResources.module_root_layer_title);
    }

    @Override
    public String getDescription() {
        return "The root of any items, a special layer with limited capabilities.";
    }

    @Override
    public IIcon getIcon() {
        return CommunityMaterial.Icon.cmd_folder_open;
    }

    @Override
    public int getIconRes() {
        return AppResources.DrawableResources.ic_canvas;
    }

    @Override
    public boolean keepsChildOffsets() {
        return true;
    }

    @Override
    public boolean isLocked() {
        // Reads the raw settings rather than the preference helpers, so any non-empty
        // internal_readonly value locks the module even if decryption failed.
        return getSettings() != null && !TextUtils.isEmpty(JsonUtils.getString(getSettings(), "internal_readonly"));
    }

    @Override
    public boolean hasPositionControls() {
        return AppContext.getEnvType().hasRootPadding();
    }

    @Override
    public void requestFeature(int feature, boolean enable) {
        super.requestFeature(feature, enable);
        if (feature == 2) {
            // Feature 2 gives the root view its own drawing canvas only in the editor preview, and
            // only in an environment with a unique bitmap.
            if (AppContext.getEnvType().hasUniqueBitmap() && getKContext().isPreview()) {
                rootView.enableOwnDrawingCanvas();
            }
        }
    }

    @Override
    public boolean getTouchRect(Rect rect, RectF rectF, RenderBounds renderBounds) {
        // The touch area is always the whole screen from 0,0, whatever the children's positions.
        rect.set(0, 0, getScreenState().getWidthValue(), getScreenState().getHeightValue());
        rectF.set(rect);
        return true;
    }

    @Override
    protected void drawOnBitmap(Canvas canvas) {
        rootView.invalidate();
        rootView.drawTo(canvas);
    }

    @Override
    public void upgrade(int fromVersion) {
        super.upgrade(fromVersion);
        // Only widget presets from before version 10 are rescaled.
        if (fromVersion < 10) {
            if (AppContext.getEnvType() == KEnvType.WIDGET) {
                // Rescale the stored widget scale value of presets older than version 10
                double scaleValue = JsonUtils.getDouble(getSettings(), "config_scale_value", 100.0);
                // Worked example: if toPixels(1.0) is 2, the stored value is 100 and the min side
                // is 1080, the factor is 2 / 1.0 / 1.5 = 1.333 and the stored value becomes 75.
                double scaleFactor = toPixels(1.0) / (0.01 * scaleValue) / (getScreenState().getMinSide() / 720.0);
                double newScaleValue = scaleValue / scaleFactor;
                setValue("config_scale_value", (float) newScaleValue);
            }
        }
    }

    @Override
    @NonNull
    public PresetStyle getPresetStyle() {
        // The style is read from settings once and then cached. When the key is absent, NORMAL is
        // returned without caching, so a style stored later is still picked up.
        if (presetStyle == null && hasPreference(INTERNAL_STYLE_KEY)) {
            presetStyle = getEnum(PresetStyle.class, INTERNAL_STYLE_KEY);
        }
        return presetStyle == null ? PresetStyle.NORMAL : presetStyle;
    }

    /**
     * Change the preset style.
     *
     * @param presetStyle the style to apply.
     */
    public void setPresetStyle(PresetStyle presetStyle) {
        // The setting and the cache are updated together so getPresetStyle cannot return a stale
        // style, and then sections are invalidated.
        setValue(INTERNAL_STYLE_KEY, presetStyle);
        this.presetStyle = presetStyle;
        invalidateSections();
    }

    @Override
    public RootLayerModule getRoot() {
        return this;
    }

    @Override
    public void addModule(RenderModule module) {
        // Refuses a module once the count reaches the environment's limit. With a limit of 5, a
        // module is still added at count 4 but refused at count 5, and a refusal is only logged.
        if (getModuleCount() > AppContext.getEnvType().maxRootModules() - 1) {
            AppLog.warn(TAG, "Cannot add module, root full: " + module);
        } else {
            super.addModule(module);
        }
    }
}
