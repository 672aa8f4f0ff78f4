package org.lansaza.lib.glide;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

import org.apache.commons.lang3.StringUtils;

public class ResourceLoader implements ModelLoader<String, InputStream> {
    private final Context context;

    public ResourceLoader(Context context) {
        this.context = context;
    }

    @Nullable
    @Override
    public LoadData<InputStream> buildLoadData(@NonNull String model, int width, int height, @NonNull com.bumptech.glide.load.Options options) {
        // Width, height and options are not used; each call builds a new key and fetcher from the
        // model string alone.
        return new LoadData<>(new StringKey(model), new ResourceFetcher(context, model));
    }

    @Override
    public boolean handles(@NonNull String model) {
        return StringUtils.startsWithIgnoreCase(model, "res://");
    }

    /**
     * Factory for loading {@link InputStream}s from Strings.
     */
    public static class ResourceLoaderFactory implements ModelLoaderFactory<String, InputStream> {
        private final Context context;

        ResourceLoaderFactory(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        public void teardown() {
            // Do nothing.
        }

        @NonNull
        @Override
        public ModelLoader<String, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new ResourceLoader(context);
        }
    }
}
