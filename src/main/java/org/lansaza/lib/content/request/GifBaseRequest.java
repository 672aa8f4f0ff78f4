package org.lansaza.lib.content.request;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.lansaza.config.NotificationSettings;
import org.lansaza.lib.AppContext;
import org.lansaza.lib.KContext;
import org.lansaza.lib.content.cache.Cache;
import org.lansaza.lib.content.source.ContentSource;
import org.lansaza.lib.content.source.EmptySource;
import org.lansaza.lib.content.source.IconSource;
import org.lansaza.lib.utils.ScreenMetrics;

import pl.droidsonroids.gif.GifAnimationMetaData;

public abstract class GifBaseRequest<OutputType, CacheType extends Cache<OutputType>, RequestType extends GifBaseRequest<OutputType, CacheType, ?>> extends ContentRequest<OutputType, CacheType, RequestType> {

    private final int targetWidth;
    private final int targetHeight;


    protected GifBaseRequest(@NonNull Context context, Builder<?, OutputType, RequestType> builder) {
        super(context, builder);

        int sampleSize = Builder.getSampleSize(builder);
        if (sampleSize == 0) {
            if (builder.context != null && AppContext.shouldDownsample() && builder.context.isPreview2()) {
                // Sample down in preview mode
                sampleSize = 2;
            } else {
                sampleSize = 1;
            }
        }
        int defaultSize = (builder.context != null)
                ? builder.context.getScreenState().getMaxDimension()
                : ScreenMetrics.getMaxScreenDimension(context) / sampleSize;

        // We reduce the target maximum size of the preview
        int targetWidth = ((Builder.getWidth(builder) == 0) ? defaultSize : Builder.getWidth(builder)) / sampleSize;
        int targetHeight = ((Builder.getHeight(builder) == 0) ? defaultSize : Builder.getHeight(builder)) / sampleSize;

        this.targetWidth = Math.max(1, targetWidth);
        this.targetHeight = Math.max(1, targetHeight);
    }

    protected int calculateSampleSize(@NonNull Context context, @NonNull ContentSource<?> source) throws Exception {
        GifAnimationMetaData metaData = readMetaData(context, source);

        int sampleSize = 1;
        while((metaData.getWidth() / (double)(sampleSize * 1.8)) > getTargetWidth()
                && (metaData.getHeight() / (double)(sampleSize * 1.8)) > getTargetHeight())
        {
            sampleSize = sampleSize * 2;
        }
        return sampleSize;
    }

    @NonNull
    @Override
    protected EmptySource<?> createSource(@Nullable KContext ctx) {
        return new IconSource(ctx, CommunityMaterial.Icon.cmd_movie_roll);
    }

    @Override
    protected int getDefaultRefreshInterval(@NonNull Context context) {
        return (int) NotificationSettings.Companion.getInstance(context).getNetworkRefreshMillis() / 1000;
    }

    @Override
    protected int getDefaultCacheTtl(@NonNull Context context) {
        return Integer.MAX_VALUE;
    }

    public int getTargetHeight() {
        return targetHeight;
    }

    public int getTargetWidth() {
        return targetWidth;
    }

    @Override
    public String toString() {
        return super.toString() + "&size=" + targetWidth + "x" + targetHeight;
    }

    @NonNull
    protected GifAnimationMetaData readMetaData(@NonNull Context context, @NonNull ContentSource<?> source) throws Exception {
        if (source.getType().equals(InputStream.class)) {
            try (InputStream is = (InputStream) source.load(context)) {
                return new GifAnimationMetaData(is);
            }
        } else if (source.getType().equals(File.class)) {
            File gifFile = (File) source.load(context);
            if (gifFile == null || !gifFile.canRead()) {
                throw new FileNotFoundException("Unable to get File from source");
            }
            return new GifAnimationMetaData(gifFile);
        } else {
            throw new UnsupportedOperationException("Source is not supported");
        }
    }

    public static abstract class Builder<B extends ContentRequest.Builder<B,OutputType,RequestType>, OutputType, RequestType extends GifBaseRequest<OutputType, ?, ?>>
            extends ContentRequest.Builder<B,OutputType,RequestType> {
        private int width = 0;
        private int height = 0;
        private int sampleSize = 0;

        protected Builder(@NonNull RequestManager _queue, @NonNull String name) {
            super(_queue, name);
        }

        public B setSampleSize(int sampleSize) {
            this.sampleSize = sampleSize;
            return self();
        }

        public B setHeight(int height) {
            this.height = height;
            return self();
        }

        public B setWidth(int width) {
            this.width = width;
            return self();
        }

        static int getSampleSize(Builder<?, ?, ?> builder) {
            return builder.sampleSize;
        }

        static int getHeight(Builder<?, ?, ?> builder) {
            return builder.height;
        }

        static int getWidth(Builder<?, ?, ?> builder) {
            return builder.width;
        }
    }
}
