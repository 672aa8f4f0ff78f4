/*
 * Decodes a GIF source into a GifTexImage2D, for frames meant to be uploaded as a 2D texture. Its
 * sizing and cache rules match the drawable request: entries record the target size and are
 * reloaded when the size is off by a factor of two. It sets decode options for transparency and
 * sample size before choosing a stream or file input.
 */
package org.lansaza.lib.content.request;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.lansaza.lib.content.cache.GifTextureCache;
import org.lansaza.lib.content.source.ContentSource;

import pl.droidsonroids.gif.GifOptions;
import pl.droidsonroids.gif.GifTexImage2D;
import pl.droidsonroids.gif.InputSource;

public class GifTextureRequest extends GifBaseRequest<GifTexImage2D, GifTextureCache, GifTextureRequest> {

    protected GifTextureRequest(@NonNull Context context, Builder builder) {
        super(context, builder);
    }

    @NonNull
    @Override
    protected Class<GifTextureCache> getCacheClass() {
        return GifTextureCache.class;
    }

    @NonNull
    @Override
    protected Class<GifTexImage2D> getOutputClass() {
        return GifTexImage2D.class;
    }

    @NonNull
    @Override
    protected GifTextureCache buildCache(@NonNull ContentSource<?> contentSource, @Nullable GifTexImage2D output) {
        return new GifTextureCache.Builder(contentSource, output)
                .setWidth(getTargetWidth())
                .setHeight(getTargetHeight())
                .build();
    }

    @Override
    protected boolean needsRefresh(@NonNull Context context, @Nullable GifTextureCache cache) {
        // For a 300 target width, a cached 600 gives ratio 2 and refreshes, while a cached 400
        // gives about 1.33 and is kept.
        return cache == null || super.needsRefresh(context, cache)
                || ((float)cache.getHeight() / getTargetHeight()) >= 2
                || ((float)cache.getWidth() / getTargetWidth()) >= 2
                || ((float)cache.getHeight() / getTargetHeight()) <= 0.5f
                || ((float)cache.getWidth() / getTargetWidth()) <= 0.5f
                ;
    }

    @NonNull
    @Override
    protected GifTextureCache loadFromSource(@NonNull Context context, @NonNull ContentSource<?> contentSource) throws Exception {
        return buildCache(contentSource, loadGifTexture(context, contentSource));
    }

    @NonNull
    protected GifTexImage2D loadGifTexture(@NonNull Context context, @NonNull ContentSource<?> contentSource) throws Exception {
        GifOptions textureOptions = new GifOptions();
        // Decoding as not opaque keeps the GIF's transparent pixels.
        textureOptions.setInIsOpaque(false);
        // Reads the header first, so the source is opened twice per texture.
        textureOptions.setInSampleSize(calculateSampleSize(context, contentSource));
        if (contentSource.getType().equals(InputStream.class)) {
            try (InputStream is = (InputStream) contentSource.load(context)) {
                // The stream is closed as soon as the constructor returns, including when it
                // throws.
                return new GifTexImage2D(new InputSource.InputStreamSource(is), textureOptions);
            }
        } else if (contentSource.getType().equals(File.class)) {
            File gifFile = (File) contentSource.load(context);
            if (gifFile == null || !gifFile.canRead()) {
                throw new FileNotFoundException("Unable to get File from source");
            }
            return new GifTexImage2D(new InputSource.FileSource(gifFile), textureOptions);
        } else {
            throw new UnsupportedOperationException("Source is not supported");
        }
    }

    @Override
    public String toString() {
        // The suffix separates texture requests in log lines from drawable requests with the same
        // source, key and size.
        return super.toString() + "&target=texture";
    }

    public static class Builder extends GifBaseRequest.Builder<Builder, GifTexImage2D, GifTextureRequest> {

        protected Builder(@NonNull RequestManager _queue, @NonNull String name) {
            super(_queue, name);
        }

        @Override
        protected GifTextureRequest createRequest(@NonNull Context context) {
            return new GifTextureRequest(context, this);
        }
    }
}
