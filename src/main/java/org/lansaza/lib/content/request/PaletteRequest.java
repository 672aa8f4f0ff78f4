/*
 * Builds a colour Palette from an image loaded through the BitmapRequest2 sizing pipeline and
 * caches it in an RssCache. loadFromSource decodes the bitmap, extracts up to 32 colours, recycles
 * the bitmap and keeps only the palette.
 */
package org.lansaza.lib.content.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.palette.graphics.Palette;

import java.util.ArrayList;
import java.util.List;

import org.lansaza.lib.content.cache.RssCache;
import org.lansaza.lib.content.source.ContentSource;

public class PaletteRequest extends
        BitmapRequest2<Palette, RssCache, PaletteRequest> {

    public static final int MAX_SIZE = 1024;

    protected PaletteRequest(@NonNull Context context, PaletteBuilder builder) {
        super(context, builder);
    }

    @NonNull
    private Palette defaultPalette() {
        List<Palette.Swatch> swatches = new ArrayList<>();
        swatches.add(new Palette.Swatch(Color.WHITE, 1));
        return new Palette.Builder(swatches).generate();
    }

    @NonNull
    @Override
    protected RssCache buildCache(
            @NonNull ContentSource source,
            @Nullable Palette palette) {
        if (palette == null) {
            palette = defaultPalette();
        }
        return new RssCache.Builder(source, palette).build();
    }

    @NonNull
    @Override
    protected RssCache loadFromSource(@NonNull Context context, @NonNull ContentSource source) throws Exception {
        Bitmap bitmap = loadBitmap(context, source);
        // resizeBitmapArea(0) turns off Palette's own downscaling, since loadBitmap has already
        // fitted the bitmap to the target box.
        Palette palette = new Palette.Builder(bitmap).maximumColorCount(32).resizeBitmapArea(0).generate();
        try {
            // The bitmap is not needed once the palette exists, so its pixels are freed early. Any
            // failure while recycling is ignored so the palette is still cached.
            bitmap.recycle();
        } catch (Exception ignore) {
        }
        return buildCache(source, palette);
    }

    @NonNull
    @Override
    protected Class<RssCache> getCacheClass() {
        return RssCache.class;
    }

    @NonNull
    @Override
    protected Class<Palette> getOutputClass() {
        return Palette.class;
    }

    public static class PaletteBuilder
            extends BitmapBuilder<PaletteBuilder, Palette, PaletteRequest> {

        protected PaletteBuilder(@NonNull RequestManager manager,
                @NonNull String sourceId) {
            super(manager, sourceId);
        }

        @Override
        protected PaletteRequest createRequest(@NonNull Context context) {
            return new PaletteRequest(context, this);
        }

    }
}
