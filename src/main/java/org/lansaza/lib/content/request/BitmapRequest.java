/*
 * Loads a Bitmap from a ContentSource, optionally blurs and filters it, and stores it in a
 * BitmapCache tagged with the request's target size, blur radius, sample size and density.
 * loadFromSource runs loadBitmap, then applyEffects, then buildCache. needsRefresh later compares
 * a cached entry's tags with the current settings to decide whether to reload.
 */
package org.lansaza.lib.content.request;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.lansaza.filter.FilterFactory;

import org.lansaza.filter.ImageFilter;
import org.lansaza.lib.content.cache.BitmapCache;
import org.lansaza.lib.content.source.ContentSource;
import org.lansaza.lib.utils.BitmapBlurUtils;

public class BitmapRequest extends BitmapRequest2<Bitmap, BitmapCache, BitmapRequest> {

    BitmapRequest(@NonNull Context context, Builder builder) {
        super(context, builder);
    }

    private Bitmap createPlaceholderBitmap() {
        return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
    }

    @NonNull
    @Override
    protected BitmapCache buildCache(@NonNull ContentSource source, @Nullable Bitmap bitmap) {
        // A null bitmap is replaced by a 10x10 ARGB_8888 placeholder, so the cache always holds a
        // bitmap. The recorded settings are what needsRefresh compares against later.
        return new BitmapCache.Builder(source, bitmap != null ? bitmap : createPlaceholderBitmap())
                .setWidth(getTargetWidth())
                .setHeight(getTargetHeight())
                .setBlurRadius(getBlurRadius())
                .setSampleSize(getSampleSize())
                .setDensity(getDensity())
                .build();
    }

    protected Bitmap applyEffects(@NonNull Context context, @NonNull Bitmap result) {
        // Blur runs before the default filter. Each step is skipped if the bitmap is recycled, and
        // the filter runs only when density is positive.
        if (!result.isRecycled() && getBlurRadius() > 0) {
            result = BitmapBlurUtils.blurBitmap(context, result, getBlurRadius());
        }
        if (!result.isRecycled() && getDensity() > 0) {
            result = FilterFactory.create(ImageFilter.Type.DEFAULT).apply(result);
        }
        return result;
    }

    @Override
    protected boolean needsRefresh(@NonNull Context context, @Nullable BitmapCache cache) {
        if (cache == null) {
            return true;
        }
        if (super.needsRefresh(context, cache)) {
            return true;
        }

        // The cached size must stay strictly between 0.75 and 1.5 times the target on both axes.
        // With a target width of 200, a cached 300 (1.5) or 150 (0.75) reloads, while 250 (1.25)
        // is kept. A zero target makes the ratio infinite or NaN, so a positive cached width
        // reloads and a zero one does not.
        if ((float) cache.getWidth()/getTargetWidth() >= 1.5f) {
            return true;
        }

        if ((float) cache.getHeight()/getTargetHeight() >= 1.5f) {
            return true;
        }

        if ((float) cache.getWidth()/getTargetWidth() <= 0.75f) {
            return true;
        }

        if ((float) cache.getHeight()/getTargetHeight() <= 0.75f) {
            return true;
        }

        // Any difference in sample size, density or blur radius forces a reload, since the stored
        // bitmap was produced with other settings.
        if (cache.getSampleSize() != getSampleSize()) {
            return true;
        }

        if (cache.getDensity() != getDensity()) {
            return true;
        }

        if (cache.getBlurRadius() != getBlurRadius()) {
            return true;
        }

        return false;
    }

    @Override
    @NonNull
    protected BitmapCache loadFromSource(@NonNull Context context, @NonNull ContentSource source) throws Exception {
        return buildCache(source, applyEffects(context, loadBitmap(context, source)));
    }

    @Override
    @NonNull
    protected Class<BitmapCache> getCacheClass() {
        return BitmapCache.class;
    }

    @Override
    @NonNull
    protected Class<Bitmap> getOutputClass() {
        return Bitmap.class;
    }

    public static class Builder extends BitmapRequest2.BitmapBuilder<Builder, Bitmap, BitmapRequest> {

        protected Builder(@NonNull RequestManager requestManager, @NonNull String key) {
            super(requestManager, key);
        }

        @Override
        protected BitmapRequest createRequest(@NonNull Context context) {
            return new BitmapRequest(context, this);
        }

    }

}
