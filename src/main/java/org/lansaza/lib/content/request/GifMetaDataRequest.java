/*
 * Reads only the GIF header (size and animation metadata) from a source and caches it. No frames
 * are decoded. The entry records no target size, so refresh follows only the base staleness rule.
 */
package org.lansaza.lib.content.request;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.lansaza.lib.content.cache.GifMetaDataCache;
import org.lansaza.lib.content.source.ContentSource;

import pl.droidsonroids.gif.GifAnimationMetaData;

public class GifMetaDataRequest extends GifBaseRequest<GifAnimationMetaData, GifMetaDataCache, GifMetaDataRequest> {

    protected GifMetaDataRequest(@NonNull Context context, Builder builder) {
        super(context, builder);
    }

    @NonNull
    @Override
    protected Class<GifMetaDataCache> getCacheClass() {
        return GifMetaDataCache.class;
    }

    @NonNull
    @Override
    protected Class<GifAnimationMetaData> getOutputClass() {
        return GifAnimationMetaData.class;
    }

    @NonNull
    @Override
    protected GifMetaDataCache buildCache(@NonNull ContentSource<?> contentSource, @Nullable GifAnimationMetaData output) {
        return new GifMetaDataCache.Builder(contentSource, output)
                .build();
    }

    @Override
    protected boolean needsRefresh(@NonNull Context context, @Nullable GifMetaDataCache cache) {
        // No size comparison, because metadata does not depend on the target size.
        return super.needsRefresh(context, cache);
    }

    @NonNull
    @Override
    protected GifMetaDataCache loadFromSource(@NonNull Context context, @NonNull ContentSource<?> contentSource) throws Exception {
        // Reuses readMetaData from GifBaseRequest, so the same InputStream and File sources are
        // accepted and the same exceptions go back to load.
        return buildCache(contentSource, readMetaData(context, contentSource));
    }

    public static class Builder extends GifBaseRequest.Builder<Builder, GifAnimationMetaData, GifMetaDataRequest> {

        protected Builder(@NonNull RequestManager _queue, @NonNull String name) {
            super(_queue, name);
        }

        @Override
        protected GifMetaDataRequest createRequest(@NonNull Context context) {
            return new GifMetaDataRequest(context, this);
        }
    }
}
