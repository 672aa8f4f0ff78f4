/*
 * Serves as the base for modules drawn with a PaintView, mapping "paint_" and "fx_" settings onto
 * paint, gradient, bitmap, mask and shadow properties. A BITMAP gradient is backed by a bitmap
 * content request, sized and blurred from the settings and rebuilt on first update, on scaling
 * changes and on relevant key changes. Background masks make the root module rebuild its own
 * content request. Flag 2048 is declared in onFillUsedFlags only for bitmap gradients, and
 * onUpdate uses it to swap in refreshed cached bitmaps.
 */
package org.lansaza.lib.render;

import android.graphics.Color;

import androidx.annotation.CallSuper;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Set;

import org.lansaza.lib.FeatureFlags;
import org.lansaza.lib.KFile;
import org.lansaza.lib.KContext;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.content.request.BitmapRequest;
import org.lansaza.lib.content.request.RequestManager;
import org.lansaza.lib.options.BitmapColorFilter;
import org.lansaza.lib.options.BitmapTileMode;
import org.lansaza.lib.options.Gradient;
import org.lansaza.lib.options.MaskFilter;
import org.lansaza.lib.options.PaintMode;
import org.lansaza.lib.options.PaintStyle;
import org.lansaza.lib.options.Shadow;
import org.lansaza.lib.render.view.PaintView;
import org.lansaza.lib.render.view.RotatableView;

public abstract class PaintModule extends RenderModule {

    /**
     * Null unless the gradient is BITMAP; invalidateContentRequest resets it to null for every
     * other gradient.
     */
    private BitmapRequest paintRequest;
    private final UpdateFlags usedFlags = new UpdateFlags();

    protected PaintModule(KContext ctx, RenderModule parent, JsonObject properties) {
        super(ctx, parent, properties);
    }

    /**
     * Casts whatever the subclass returns as its view, so a subclass whose view is not a PaintView
     * fails here with ClassCastException.
     */
    private PaintView getPaintView() {
        return (PaintView) getView();
    }

    private void invalidateMaskRequest() {
        if (!isModuleCreated()) return;
        MaskFilter mask = getEnum(MaskFilter.class, "fx_mask");
        // Only background masks depend on content rendered by the root, so only those make the
        // root rebuild its request.
        if (mask.isBgMask()) {
            getRoot().invalidateContentRequest();
        }
    }

    protected void invalidateContentRequest() {
        if (!isModuleCreated()) return;
        Gradient gradient = getEnum(Gradient.class, "fx_gradient");
        if (gradient == Gradient.BITMAP) {
            String uri = getString("fx_gradient_bitmap");
            String uriFb = getString("fx_gradient_bitmap", true);
            BitmapTileMode mode = getEnum(BitmapTileMode.class, "fx_gradient_bitmap_mode");
            float blur = getFloat("fx_bitmap_blur");
            // A tile mode with its own width uses the configured size; otherwise the larger side
            // of the painted object is used.
            double width = mode.hasWidth() ? getSize("fx_gradient_bitmap_width") : Math.max(getPaintView().getObjectWidth(), getPaintView().getObjectHeight());
            // The key includes the URI, the rounded-up width and the blur, so each size/blur pair
            // gets its own entry; with width 120.3 and blur 2.0 the key ends in "/121/2.0".
            BitmapRequest.Builder builder = RequestManager.bitmapBuilder(String.format("%s/%s/%s", uri, (int) Math.ceil(width), blur))
                    .setPrimarySource(uri).setFallbackSource(uriFb)
                    .setContext(getKContext()).setBlur(blur)
                    .setMaxWidth((int) Math.ceil(width))
                    .addParams(UpdateFlags.DEFAULT);
            paintRequest = builder.submit(getContext());
            // Cached bitmaps are shown at once; otherwise onUpdate installs the request later.
            if (paintRequest.isCached(getContext())) {
                getPaintView().setContentRequest(paintRequest);
            }
        } else {
            paintRequest = null;
            getPaintView().setContentRequest(null);
        }
    }

    @Override
    protected boolean onDataChanged(String key) {
        if (key.startsWith("paint_")) {
            if (key.equals("paint_color")) {
                getPaintView().setColor(getColor(getString(key), Color.WHITE));
            } else if (key.equals("paint_stroke")) {
                getPaintView().setStrokeWidth(getSize(key));
                return true;
            } else if (key.equals("paint_style")) {
                getPaintView().setPaintStyle(getEnum(PaintStyle.class, key));
                return true;
            } else if (key.equals("paint_mode")) {
                PaintMode paintMode = getEnum(PaintMode.class, key);
                getPaintView().setPaintMode(paintMode);
                // Feature 2 is requested only for non-normal paint modes; OverlapLayerModule
                // reacts to it with a private drawing canvas.
                requestFeature(2, paintMode != PaintMode.NORMAL);
                return true;
            }
        } else if (key.startsWith("fx_")) {
            if (key.equals("fx_gradient")) {
                getPaintView().setGradient(getEnum(Gradient.class, key));
                // The used flags depend on the gradient type, so they are marked dirty before the
                // requests are rebuilt.
                markUsedFlagsAsDirty();
                invalidateContentRequest();
                invalidateMaskRequest();
            } else if (key.equals("fx_gradient_color")) {
                getPaintView().setGradientColor(getColor(getString(key), Color.GRAY));
            } else if (key.equals("fx_gradient_width")) {
                getPaintView().setGradientWidth(getFloat(key));
            } else if (key.equals("fx_gradient_offset")) {
                getPaintView().setGradientOffset(getFloat(key));
            } else if (key.equals("fx_gradient_offset_x")) {
                getPaintView().setGradientXCenter(getFloat(key));
            } else if (key.equals("fx_gradient_offset_y")) {
                getPaintView().setGradientYCenter(getFloat(key));
            } else if (key.equals("fx_gradient_bitmap")) {
                markUsedFlagsAsDirty();
                invalidateContentRequest();
            } else if (key.equals("fx_gradient_bitmap_mode")) {
                getPaintView().setBitmapTileMode(getEnum(BitmapTileMode.class, key));
            } else if (key.equals("fx_gradient_bitmap_width")) {
                getPaintView().setBitmapWidth(getSize(key));
                invalidateContentRequest();
            } else if (key.equals("fx_bitmap_filter")) {
                getPaintView().setBitmapFilter(getEnum(BitmapColorFilter.class, key));
            } else if (key.equals("fx_bitmap_filter_amount")) {
                getPaintView().setBitmapFilterAmount(getFloat(key));
            } else if (key.equals("fx_bitmap_filter_color")) {
                getPaintView().setBitmapFilterColor(getColor(getString(key), Color.WHITE));
            } else if (key.equals("fx_bitmap_dim")) {
                getPaintView().setBitmapDim(getFloat(key));
            } else if (key.equals("fx_bitmap_blur")) {
                // Blur affects the rendered bitmap and the request key, so both the content and
                // the mask requests are rebuilt.
                getPaintView().setBitmapBlur(getScalingSensitiveFloat(key));
                invalidateContentRequest();
                invalidateMaskRequest();
            } else if (key.equals("fx_mask")) {
                getPaintView().setMaskFilter(getEnum(MaskFilter.class, key));
                invalidateMaskRequest();
            } else if (key.equals("fx_shadow")) {
                getPaintView().setShadow(getEnum(Shadow.class, key));
                return true;
            } else if (key.equals("fx_shadow_color")) {
                getPaintView().setShadowColor(getColor(getString(key), Color.BLACK));
            } else if (key.equals("fx_shadow_direction")) {
                float sdir = getFloat(key);
                // An unchanged value returns false before the view is touched; the distance and
                // blur branches below follow the same pattern.
                if (getPaintView().getShadowDirection() == sdir) return false;
                getPaintView().setShadowDirection(sdir);
                return true;
            } else if (key.equals("fx_shadow_distance")) {
                float dist = getSize(key);
                if (getPaintView().getShadowDistance() == dist) return false;
                getPaintView().setShadowDistance(dist);
                return true;
            } else if (key.equals("fx_shadow_blur")) {
                float dist = getScalingSensitiveFloat(key);
                if (getPaintView().getShadowBlur() == dist) return false;
                getPaintView().setShadowBlur(dist);
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onFillUsedFlags(UpdateFlags flags, FeatureFlags features, Set<String> matrix) {
        ((RotatableView) getView()).getRotationHelper().fillUsedFlags(flags, features);

        usedFlags.clear();
        // Flags come from the bitmap formula, with 2048 added for BITMAP gradients so onUpdate
        // will check for refreshed cached bitmaps.
        usedFlags.addAll(getFormulaFlags("fx_gradient_bitmap"));
        Gradient gradient = getEnum(Gradient.class, "fx_gradient");
        if (gradient == Gradient.BITMAP) {
            usedFlags.addFlags(2048L);
        }
        flags.addAll(usedFlags);
    }

    @Override
    protected void onFirstUpdate() {
        super.onFirstUpdate();
        invalidateContentRequest();
        invalidateMaskRequest();
    }

    @Override
    protected void onGetResources(List<KFile> files, boolean forExport) {
        super.onGetResources(files, forExport);
        Gradient gradient = getEnum(Gradient.class, "fx_gradient");
        if (gradient == Gradient.BITMAP) {
            String file = getString("fx_gradient_bitmap");
            // The gradient bitmap is reported as a resource only while the gradient is BITMAP and
            // the path is a KFile string.
            if (KFile.isKfileString(file)) {
                files.add(new KFile.Builder(file).build());
            }
        }
    }

    @Override
    protected void onScalingChanged() {
        // These values come from getSize and follow the scaling, so they are reapplied. The
        // requests are then rebuilt because their width does too.
        getPaintView().setStrokeWidth(getSize("paint_stroke"));
        getPaintView().setShadowDistance(getSize("fx_shadow_distance"));
        getPaintView().setBitmapWidth(getSize("fx_gradient_bitmap_width"));
        invalidateContentRequest();
        invalidateMaskRequest();
    }

    /**
     * Subclasses overriding onUpdate must call this so gradient bitmap refreshes still happen.
     */
    @CallSuper @Override
    protected boolean onUpdate(UpdateFlags update) {
        if (update.contains(2048L)) {
            // A new bitmap is installed only when the request is both stale and cached, so nothing
            // changes until the replacement is ready.
            if (paintRequest != null && (paintRequest.isCacheStale(getContext())
                    && paintRequest.isCached(getContext()))) {
                getPaintView().setContentRequest(paintRequest);
                return true;
            }
        }
        return false;
    }


    @Override
    public void upgrade(int fromVersion) {
        super.upgrade(fromVersion);
        // For presets older than version 4, a positive stored distance is multiplied by itself
        // divided by its scaled size: stored 10 with a scaled size of 20 gives a scale of 0.5 and
        // a new value of 5.
        if (fromVersion < 4) {
            float shadowDist = getFloat("fx_shadow_distance");
            if (shadowDist > 0) {
                float scale = 1.0f/getSize("fx_shadow_distance") * shadowDist;
                setValue("fx_shadow_distance", shadowDist * scale);
            }
        }
    }
}
