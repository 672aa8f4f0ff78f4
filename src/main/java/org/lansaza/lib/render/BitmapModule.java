/*
 * Renders an image setting through a BitmapView. Keys prefixed bitmap_ either go straight to view
 * setters or, when they change the source, size, scale, blur or rmbg value, rebuild a
 * BitmapRequest. That request is submitted to RequestManager and handed to the view only once it
 * reports being cached. Later, an update whose mask carries flag 2048 hands a stale but cached
 * request to the view again. onFillUsedFlags declares that flag together with the formula flags of
 * the source key the current mode reads.
 */
package org.lansaza.lib.render;

import android.graphics.Color;
import android.view.View;

import androidx.annotation.Keep;

import cf.R;

import com.google.gson.JsonObject;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.lansaza.lib.FeatureFlags;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KFile;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.content.request.BitmapRequest;
import org.lansaza.lib.content.request.RequestManager;
import org.lansaza.lib.options.BitmapColorFilter;
import org.lansaza.lib.options.BitmapMode;
import org.lansaza.lib.options.BitmapScaleMode;
import org.lansaza.lib.options.Rotate;
import org.lansaza.lib.render.view.BitmapView;
import org.lansaza.lib.render.view.RotatableView;

@Keep
public class BitmapModule extends RenderModule {

    private BitmapView mBitmapView;
    /**
     * Most recently built request. It is replaced on every rebuild, even before it is cached, and
     * stays null until the first rebuild; getSummary and onUpdate both test for that.
     */
    private BitmapRequest mContentRequest;
    /**
     * Reused scratch set for onFillUsedFlags, cleared on each call before it is merged into the
     * caller's flags.
     */
    private final UpdateFlags mImageFlags = new UpdateFlags();

    public BitmapModule(KContext ctx, RenderModule parent, final JsonObject element) {
        super(ctx, parent, element);
    }

    @Override
    protected void onCreateView() {
        mBitmapView = new BitmapView(getKContext(), onRoot());
    }

    /**
     * Picks the key for the mode, reading the forFallback variant when asked. Only VECTOR mode
     * falls back: with bitmap_svg empty and bitmap_bitmap set to a.png it returns a.png, while
     * BITMAP mode never reads bitmap_svg.
     */
    private String getImageUri(BitmapMode mode, boolean forFallback) {
        String bitmap = (mode == BitmapMode.BITMAP)
                ? getString("bitmap_bitmap", forFallback)
                : getString("bitmap_svg", forFallback);

        if (StringUtils.isEmpty(bitmap) && mode == BitmapMode.VECTOR) {
            // Use bitmap as fallback for VECTOR
            bitmap = getString("bitmap_bitmap", forFallback);
        }
        return bitmap;
    }

    private void invalidateContentRequest() {
        // Does nothing until the module is created; mBitmapView, used at the end, is only assigned
        // in onCreateView.
        if (!isModuleCreated()) {
            return;
        }
        final BitmapMode mode = getEnum(BitmapMode.class, "bitmap_mode");
        final String bitmap = getImageUri(mode, false);
        // bitmap_width alone bounds the decoded image, becoming both the max width and the max
        // height below.
        final int maxSize = (int) getSize("bitmap_width");
        final float blur = getScalingSensitiveFloat("bitmap_blur");
        final float rationalize = getFloat("bitmap_rmbg");
        // The id joins source, size and blur with slashes, so a.png at 300 with blur 2.5 gives
        // a.png/300/2.5.
        String requestId = String.format("%s/%s/%s", bitmap, maxSize, blur);
        mContentRequest = RequestManager
                .bitmapBuilder(requestId)
                .setVector(mode == BitmapMode.VECTOR)
                .setPrimarySource(bitmap)
                .setFallbackSource(getImageUri(mode, true))
                .setContext(getKContext())
                .setBlur(blur)
                .setDensity(rationalize)
                .setMaxWidth(maxSize)
                .setMaxHeight(maxSize)
                .addParams(UpdateFlags.CONTENT_FLAGS)
                .submit(getContext());

        // An uncached request is kept but not shown yet; onUpdate hands it to the view once it is
        // cached.
        if (mContentRequest.isCached(getContext())) {
            mBitmapView.setContentRequest(mContentRequest);
        }
    }

    @Override
    protected String getDefaultTitle() {
        return getStringResource(R.string.module_bitmap_title);
    }

    @Override
    public String getDescription() {
        return getStringResource(R.string.module_bitmap_description);
    }

    @Override
    public IIcon getIcon() {
        return CommunityMaterial.Icon.cmd_image;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_image;
    }

    @Override
    protected boolean onDataChanged(String key) {
        // Source keys rebuild the request; scale and size keys update the view and then rebuild;
        // rotation keys only touch the view. True is returned only from the source, scale, size
        // and rotation branches, while the others reach the final return false.
        if (key.startsWith("bitmap_")) {
            if (key.equals("bitmap_mode")
                    || key.equals("bitmap_bitmap")
                    || key.equals("bitmap_svg")) {
                invalidateContentRequest();
                return true;

            } else if (key.equals("bitmap_scale_mode")) {
                mBitmapView.setBitmapScaleMode(getEnum(BitmapScaleMode.class, "bitmap_scale_mode"));
                invalidateContentRequest();
                return true;

            } else if (key.equals("bitmap_width")) {
                mBitmapView.updateWidth(getSize(key));
                invalidateContentRequest();
                return true;

            } else if (key.equals("bitmap_height")) {
                mBitmapView.updateHeight(getSize(key));
                invalidateContentRequest();
                return true;

            } else if (key.equals("bitmap_rmode")) {
                mBitmapView.setRotateMode(getEnum(Rotate.class, key));
                return true;

            } else if (key.equals("bitmap_rotate")) {
                mBitmapView.setRotateOffset(getFloat(key));
                return true;

            } else if (key.equals("bitmap_rradius")) {
                mBitmapView.setRotateRadius(getFloat(key));
                return true;

            } else if (key.equals("bitmap_alpha")) {
                mBitmapView.setBitmapAlpha(getFloat(key));

            } else if (key.equals("bitmap_filter")) {
                mBitmapView.setColorFilter(getEnum(BitmapColorFilter.class, key));

            } else if (key.equals("bitmap_filter_amount")) {
                mBitmapView.setColorFilterAmount(getFloat(key));

            } else if (key.equals("bitmap_filter_color")) {
                // Color.WHITE is the default passed to getColor along with the stored string.
                mBitmapView.setColorFilterColor(getColor(getString(key), Color.WHITE));

            } else if (key.equals("bitmap_blur")) {
                invalidateContentRequest();

            } else if (key.equals("bitmap_rmbg")) {
                invalidateContentRequest();

            } else if (key.equals("bitmap_dim")) {
                mBitmapView.setDim(getFloat(key));
            }
        }
        return false;
    }

    @Override
    public String getSummary() {
        // Reads the view's laid-out size, so before layout this gives Image 0x0; with no request
        // built yet it reports Not Set.
        if (mContentRequest != null) {
            return String.format(
                    Locale.getDefault(),
                    "Image %dx%d",
                    mBitmapView.getWidth(),
                    mBitmapView.getHeight());
        }
        return "Not Set";
    }

    @Override
    protected void onFirstUpdate() {
        super.onFirstUpdate();
        // Builds the first request after the superclass has done its first-update work.
        invalidateContentRequest();
    }

    @Override
    protected void onFillUsedFlags(
            UpdateFlags uflags,
            FeatureFlags fflags,
            Set<String> expressions) {

        ((RotatableView) getView()).getRotationHelper().fillUsedFlags(uflags, fflags);
        // The cast above requires getView to return a RotatableView. Clearing first keeps the
        // flags of a previously selected mode out of this round.
        mImageFlags.clear();
        // Only the key the current mode reads first is scanned for formula flags; in VECTOR mode
        // that is bitmap_svg alone, without the raster fallback getImageUri applies.
        if ((BitmapMode) getEnum(BitmapMode.class, "bitmap_mode") == BitmapMode.BITMAP) {
            mImageFlags.addFlags(getFormulaFlags("bitmap_bitmap"));
        } else {
            mImageFlags.addFlags(getFormulaFlags("bitmap_svg"));
        }
        // Flag 2048 is always declared, the same value onUpdate tests before handing the request
        // to the view again.
        mImageFlags.add(2048L);
        uflags.addFlags(mImageFlags);
    }

    @Override
    protected void onScalingChanged() {
        // The update calls report whether a size changed, and a rebuild follows only then.
        if (mBitmapView.updateWidth(getSize("bitmap_width")) ||
                mBitmapView.updateHeight(getSize("bitmap_height"))) {
            invalidateContentRequest();
        }
        mBitmapView.setRotateRadius(getSize("bitmap_rradius"));
    }

    @Override
    protected void onGetResources(List<KFile> resources, boolean isForExport) {
        super.onGetResources(resources, isForExport);

        BitmapMode mode = getEnum(BitmapMode.class, "bitmap_mode");
        // The key of the current mode is exported, with the same raster fallback as getImageUri.
        String uri = getImageUri(mode, false);
        // Only sources that are KFile strings are listed as resources.
        if (KFile.isKfileString(uri)) {
            resources.add(new KFile.Builder(uri).build());
        }
    }

    @Override
    protected View onGetView() {
        return mBitmapView;
    }

    @Override
    protected boolean onUpdate(UpdateFlags mask) {
        // Rotation updates take precedence; they invalidate bitmap_rmode, the key whose
        // onDataChanged branch sets the rotate mode on the view.
        if (((RotatableView) getView()).getRotationHelper().needsUpdate(mask)) {
            invalidate("bitmap_rmode");
            return true;
        } else if (mask.contains(2048L)
                && mContentRequest != null
                && mContentRequest.isCacheStale(getContext())
                && mContentRequest.isCached(getContext())) {
            // Reached only when the mask holds flag 2048 and the existing request is both stale
            // and cached.
            mBitmapView.setContentRequest(mContentRequest);
            return true;
        }
        return false;
    }

}
