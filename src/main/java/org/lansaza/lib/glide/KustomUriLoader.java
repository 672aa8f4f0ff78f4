/*
 * Lets Glide load String models that KFile recognizes. handles filters the strings, and
 * buildLoadData turns a string into a KFile, a cache key and a KustomUriFetcher that reads the
 * data. The nested factory is what Glide's registry keeps and asks for loaders.
 */
package org.lansaza.lib.glide;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

import org.lansaza.lib.KFile;

public class KustomUriLoader implements ModelLoader<String, InputStream> {
    private final Context context;

    public KustomUriLoader(Context context) {
        this.context = context;
    }

    @Nullable
    @Override
    public LoadData<InputStream> buildLoadData(@NonNull String model, int width, int height, @NonNull com.bumptech.glide.load.Options options) {
        // The key is built from the KFile's URI string rather than the raw model, so model strings
        // that produce the same URI string share one cache key.
        KFile uri = new KFile.Builder(model).build();
        StringKey key = new StringKey(uri.getUriString());
        return new LoadData<>(key, new KustomUriFetcher(context, uri));
    }

    @Override
    public boolean handles(@NonNull String model) {
        return KFile.isKfileString(model);
    }

    /**
     * Factory for loading {@link InputStream}s from Strings.
     */
    public static class KustomUriLoaderFactory implements ModelLoaderFactory<String, InputStream> {
        private final Context context;

        /**
         * Package-private; it keeps the application context, so the loaders it builds hold that
         * context instead of the one passed in.
         */
        KustomUriLoaderFactory(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        public void teardown() {
            // Do nothing.
        }

        @NonNull
        @Override
        public ModelLoader<String, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new KustomUriLoader(context);
        }
    }
}
