/*
 * Decodes a GIF source into a GifDrawable, downsampled with the sample size from GifBaseRequest.
 * Each cache entry records the target size it was decoded for. needsRefresh reloads an entry whose
 * recorded size is twice as large or half as small as the current target. This lets one key be
 * reused across view sizes without serving a badly sized image.
 */
package org.lansaza.lib.content.request;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.lansaza.lib.content.cache.GifDrawableCache;
import org.lansaza.lib.content.source.ContentSource;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableBuilder;

public class GifDrawableRequest extends GifBaseRequest<GifDrawable, GifDrawableCache, GifDrawableRequest> {

    protected GifDrawableRequest(@NonNull Context context, Builder builder) {
        super(context, builder);
    }

    @NonNull
    @Override
    protected Class<GifDrawableCache> getCacheClass() {
        return GifDrawableCache.class;
    }

    @NonNull
    @Override
    protected Class<GifDrawable> getOutputClass() {
        return GifDrawable.class;
    }

    @NonNull
    @Override
    protected GifDrawableCache buildCache(@NonNull ContentSource<?> contentSource, @Nullable GifDrawable output) {
        // The stored width and height are the target, not the decoded pixels. needsRefresh
        // compares against these values later.
        return new GifDrawableCache.Builder(contentSource, output)
                .setWidth(getTargetWidth())
                .setHeight(getTargetHeight())
                .build();
    }

    @Override
    protected boolean needsRefresh(@NonNull Context context, @Nullable GifDrawableCache cache) {
        // For a 540 target height, a cached 1080 gives ratio 2 and refreshes, while a cached 400
        // gives about 0.74 and is kept. The targets are at least 1, so the divisions are defined.
        return cache == null
                || super.needsRefresh(context, cache)
                || ((float)cache.getHeight() / getTargetHeight()) >= 2
                || ((float)cache.getWidth() / getTargetWidth()) >= 2
                || ((float)cache.getHeight() / getTargetHeight()) <= 0.5f
                || ((float)cache.getWidth() / getTargetWidth()) <= 0.5f;
    }

    @NonNull
    @Override
    protected GifDrawableCache loadFromSource(@NonNull Context context, @NonNull ContentSource<?> contentSource) throws Exception {
        return buildCache(contentSource, loadGifDrawable(context, contentSource));
    }

    @NonNull
    protected GifDrawable loadGifDrawable(@NonNull Context context, @NonNull ContentSource<?> contentSource) throws Exception {
        GifDrawableBuilder gifBuilder = new GifDrawableBuilder();
        // Computed before the content is opened, which reads the source once for the header and
        // again below for decoding.
        gifBuilder.sampleSize(calculateSampleSize(context, contentSource));
        if (contentSource.getType().equals(InputStream.class)) {
            try (InputStream is = (InputStream) contentSource.load(context)) {
                // The stream stays open until build returns, then try-with-resources closes it.
                return gifBuilder.from(is).build();
            }
        } else if (contentSource.getType().equals(File.class)) {
            File gifFile = (File) contentSource.load(context);
            if (gifFile == null || !gifFile.canRead()) {
                throw new FileNotFoundException("Unable to get File from source");
            }
            return gifBuilder.from(gifFile).build();
        } else {
            throw new UnsupportedOperationException("Source is not supported");
        }
    }

    /**
     * Its constructor is protected, so instances come from this package or from subclasses.
     */
    public static class Builder extends GifBaseRequest.Builder<Builder, GifDrawable, GifDrawableRequest> {

        protected Builder(@NonNull RequestManager _queue, @NonNull String name) {
            super(_queue, name);
        }

        @Override
        protected GifDrawableRequest createRequest(@NonNull Context context) {
            return new GifDrawableRequest(context, this);
        }
    }
}
