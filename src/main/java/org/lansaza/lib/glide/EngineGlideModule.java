/*
 * Registers two String-to-InputStream model loaders with Glide when the annotated library module
 * is discovered, so string models can be opened by these loaders ahead of Glide's built-in ones.
 */
package org.lansaza.lib.glide;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

import java.io.InputStream;

import org.lansaza.lib.AppLog;

@com.bumptech.glide.annotation.GlideModule
public class EngineGlideModule extends com.bumptech.glide.module.LibraryGlideModule {

    private static final String LOG_TAG = AppLog.tagFor(EngineGlideModule.class);

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        Log.i(LOG_TAG, "Registering engine Glide module");
        // prepend puts a factory at the front of the list, and the next prepend goes in front of
        // this one, so ResourceLoader is tried before KustomUriLoader for a String model.
        registry.prepend(String.class, InputStream.class, new KustomUriLoader.KustomUriLoaderFactory(context));
        registry.prepend(String.class, InputStream.class, new ResourceLoader.ResourceLoaderFactory(context));
    }

}
