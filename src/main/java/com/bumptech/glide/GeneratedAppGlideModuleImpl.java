/*
 * Glide loads this class by name and builds it through its Context constructor. It then calls
 * applyOptions while it is being built and registerComponents once the instance exists. Options
 * come only from the app module, while components come from two library modules and then from the
 * app module.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.RequestManagerRetriever;

import java.util.Collections;
import java.util.Set;

import org.lansaza.lib.glide.DefaultAppGlideModule;
import org.lansaza.lib.glide.EngineGlideModule;
import org.lansaza.lib.glide.GlideRequestManager;
import org.lansaza.lib.loader.glide.LoaderGlideModule;

/**
 * What Glide's annotation processor writes for the app's {@code @GlideModule}s (the build runs no
 * annotation processor): Glide finds this class by name and lets the app module set the options
 * and every library module register its loaders.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final DefaultAppGlideModule appGlideModule;

    /**
     * The context is not used, because the app module takes none.
     */
    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new DefaultAppGlideModule();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        new EngineGlideModule().registerComponents(context, glide, registry);
        new LoaderGlideModule().registerComponents(context, glide, registry);
        // Runs last, after both library modules have registered theirs.
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    /**
     * Package-private like its base method, which is why the class sits in Glide's own package;
     * the empty set excludes no module.
     */
    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    /** Request managers are the app's typed GlideRequestManager, as GlideHelper.with casts them. */
    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return GlideRequestManager::new;
    }
}
