/*
 * Embeds an animated movie in the preset: settings keys prefixed "bitmap_" are pushed onto a
 * MovieView, and the movie source is loaded through content requests. Each rebuild submits a
 * metadata request plus one frame request, either a GL texture request or a drawable request
 * depending on whether the GL backend is in use. Requests are first built in onFirstUpdate and
 * rebuilt whenever the URI, width or scaling changes. onUpdate hands fresh requests to the view
 * once cached content or metadata becomes stale. Flag 2048 ties onFillUsedFlags to onUpdate: it is
 * declared when a URI formula exists and checked before refreshing.
 */
package org.lansaza.lib.render;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import cf.AppResources;

import com.google.gson.JsonObject;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import java.util.List;
import java.util.Set;

import org.lansaza.lib.AppLog;
import org.lansaza.lib.FeatureFlags;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KEnvType;
import org.lansaza.lib.KFile;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.content.request.ContentRequest;
import org.lansaza.lib.content.request.GifDrawableRequest;
import org.lansaza.lib.content.request.GifMetaDataRequest;
import org.lansaza.lib.content.request.GifTextureRequest;
import org.lansaza.lib.content.request.RequestManager;
import org.lansaza.lib.options.BitmapColorFilter;
import org.lansaza.lib.options.MovieMode;
import org.lansaza.lib.options.Rotate;
import org.lansaza.lib.render.view.MovieView;
import org.lansaza.lib.render.view.RotatableView;

/**
 * Module that handles embedding Movies into the preset.
 */
public class MovieModule extends RenderModule {
    private static final String TAG = AppLog.tagFor(MovieModule.class);

    /**
     * Built in onCreateView; onGetView returns it, and it is also what getView yields for the
     * rotation-helper casts.
     */
    private MovieView movieView;
    private GifDrawableRequest bitmapRequest;
    private GifTextureRequest glBitmapRequest;
    /**
     * Metadata request; it is submitted on every rebuild whichever backend is used.
     */
    private GifMetaDataRequest movieRequest;
    /**
     * Reused across calls and cleared before each fill, so flags from a previous formula do not
     * linger.
     */
    private final UpdateFlags usedFlags = new UpdateFlags();

    public MovieModule(KContext ctx, RenderModule parent, JsonObject properties) {
        super(ctx, parent, properties);
    }

    /**
     * Picks the frame request that matches the backend chosen by useGlBackend; either may still be
     * null before the first rebuild.
     */
    private ContentRequest currentRequest() {
        if (useGlBackend()) {
            return glBitmapRequest;
        } else {
            return bitmapRequest;
        }
    }

    /**
     * The GL path is taken only outside preview and only when the preset style reports an OpenGL
     * backend, so previews always use the drawable request.
     */
    private boolean useGlBackend() {
        return !getKContext().isPreview() && getPresetStyle().hasOpenGLBackend();
    }

    /**
     * Rebuilds the requests from the current settings. All three requests share the key id +
     * "/bitmap_movie_uri", and the frame requests also carry the scaled width. The early return
     * makes calls made before the module is created do nothing.
     */
    private void invalidateContentRequest() {
        if (!isModuleCreated()) return;
        // Create main movie request
        String movieUri = getString("bitmap_movie_uri");
        // The second read with the true flag supplies the fallback source given to every builder
        // below.
        String movieUriFb = getString("bitmap_movie_uri", true);
        GifMetaDataRequest.Builder movieReqBuilder = RequestManager.gifMetaBuilder(getId()+"/bitmap_movie_uri")
                .setPrimarySource(movieUri)
                .setFallbackSource(movieUriFb)
                .setContext(getKContext())
                .addParams(UpdateFlags.DEFAULT);
        movieRequest = movieReqBuilder.submit(getContext());

        if (useGlBackend()) {
            // If GPU Rendering, create a GL request
            GifTextureRequest.Builder glBitmapReqBuilder = RequestManager.gifTextBuilder(getId() + "/bitmap_movie_uri")
                    .setPrimarySource(movieUri)
                    .setFallbackSource(movieUriFb)
                    .setContext(getKContext())
                    .setWidth((int) getSize("bitmap_width"))
                    .addParams(UpdateFlags.DEFAULT);
            glBitmapRequest = glBitmapReqBuilder.submit(getContext());
        } else {
            // Create a movie drawable request
            GifDrawableRequest.Builder bitmapReqBuilder = RequestManager.gifDrawBuilder(getId()+"/bitmap_movie_uri")
                    .setPrimarySource(movieUri)
                    .setFallbackSource(movieUriFb)
                    .setContext(getKContext())
                    .setWidth((int) getSize("bitmap_width"))
                    .addParams(UpdateFlags.DEFAULT);
            bitmapRequest = bitmapReqBuilder.submit(getContext());
        }

        // The view gets the requests right away only when the drawable request exists and is
        // already cached; otherwise onUpdate pushes them once content arrives.
        if (bitmapRequest != null && bitmapRequest.isCached(getContext())) {
            movieView.setRequests(movieRequest, bitmapRequest);
        }
    }

    public GifTextureRequest getGlBitmapRequest() {
        return glBitmapRequest;
    }

    @Override
    public boolean envSupported(KEnvType environment) {
        // Support depends only on the preset style's GL backend; the environment argument is not
        // consulted.
        return getPresetStyle().hasOpenGLBackend();
    }

    @Override
    protected String getDefaultTitle() {
        return getStringResource(AppResources.StringResources.module_movie_title);
    }

    @Override
    public String getDescription() {
        return getStringResource(AppResources.StringResources.module_movie_description);
    }

    @Override
    public IIcon getIcon() {
        return CommunityMaterial.Icon.cmd_movie;
    }

    @Override
    public int getIconRes() {
        return AppResources.DrawableResources.ic_animations;
    }

    @Override
    @SuppressLint("DefaultLocale")
    public String getSummary() {
        // Dimensions come from the view's current layout size, reported once a drawable request
        // has been built.
        if (bitmapRequest != null) {
            return String.format("Movie %dx%d", movieView.getWidth(), movieView.getHeight());
        }
        return "Not Set";
    }

    @Override
    protected void onCreateView() {
        movieView = new MovieView(getKContext(), onRoot());
    }

    @Override
    protected boolean onDataChanged(final String key) {
        // Only "bitmap_" keys are handled. True is returned for width and rotation keys; the URI,
        // mode, alpha, filter and dim keys return false.
        if (key.startsWith("bitmap_")) {
            if (key.equals("bitmap_movie_uri")) {
                invalidateContentRequest();
            } else if (key.equals("bitmap_movie_mode")) {
                movieView.setMovieMode(getEnum(MovieMode.class, key));
            } else if (key.equals("bitmap_width")) {
                movieView.setBitmapWidth(getSize("bitmap_width"));
                invalidateContentRequest();
                return true;
            } else if (key.equals("bitmap_rmode")) {
                movieView.setRotateMode(getEnum(Rotate.class, key));
                return true;
            } else if (key.equals("bitmap_rotate")) {
                movieView.setRotateOffset(getFloat(key));
                return true;
            } else if (key.equals("bitmap_rradius")) {
                movieView.setRotateRadius(getSize(key));
                return true;
            } else if (key.equals("bitmap_alpha")) {
                movieView.setGifAlpha(getFloat(key));
            } else if (key.equals("bitmap_filter")) {
                movieView.setColorFilter(getEnum(BitmapColorFilter.class, key));
            } else if (key.equals("bitmap_filter_amount")) {
                movieView.setColorFilterAmount(getFloat(key));
            } else if (key.equals("bitmap_filter_color")) {
                movieView.setColorFilterColor(getColor(getString(key), Color.WHITE));
            } else if (key.equals("bitmap_dim")) {
                movieView.setDim(getFloat(key));
            }
        }
        return false;
    }

    @Override
    protected void onFillUsedFlags(UpdateFlags flags, FeatureFlags features, Set<String> matrix) {
        ((RotatableView) getView()).getRotationHelper().fillUsedFlags(flags, features);
        // Flags come from the formula behind bitmap_movie_uri; a non-empty formula adds 2048 so
        // onUpdate will test for refreshed content.
        usedFlags.clear();
        usedFlags.addAll(getFormulaFlags("bitmap_movie_uri"));
        if (!TextUtils.isEmpty(getFormula("bitmap_movie_uri"))) {
            usedFlags.addFlags(2048L);
        }
        flags.addAll(usedFlags);
    }

    @Override
    protected void onFirstUpdate() {
        super.onFirstUpdate();
        // Requests cannot be built during construction because invalidateContentRequest returns
        // early until the module exists, so the first update is where they are created.
        invalidateContentRequest();
    }

    @Override
    protected void onGetResources(List<KFile> files, boolean forExport) {
        super.onGetResources(files, forExport);
        String moviePath = getString("bitmap_movie_uri");
        // Only URIs that KFile recognises are reported as bundled resources, for export or
        // otherwise.
        if (KFile.isKfileString(moviePath)) {
            files.add(new KFile.Builder(moviePath).build());
        }
    }

    @Override
    protected View onGetView() {
        return movieView;
    }

    @Override
    protected void onScalingChanged() {
        // The frame requests embed the scaled width, so a scaling change needs new requests.
        invalidateContentRequest();
    }

    @Override
    protected boolean onUpdate(UpdateFlags update) {
        // Rotation changes take priority: they invalidate the rotate-mode key and end the update
        // before any content check.
        if (((RotatableView) getView()).getRotationHelper().update(update)) {
            invalidate("bitmap_rmode");
            return true;
        }
        ContentRequest currentRequest = currentRequest();
        // Content is re-pushed when flag 2048 is present and the current frame request is stale
        // but cached, or when the metadata request itself is stale.
        if (update.contains(2048L)
                // Update on content updates when our request is stale and cached
                && currentRequest != null && movieRequest != null && currentRequest.isCacheStale(getContext()) && currentRequest.isCached(getContext())
                // Or if metadata itself is stale
                || movieRequest.isCacheStale(getContext())) {
            movieView.setRequests(movieRequest, bitmapRequest);
            return true;
        }
        return false;
    }

    @Override
    public boolean rootOnly() {
        return true;
    }

    @Override
    public void upgrade(int fromVersion) {
        super.upgrade(fromVersion);

        // Presets older than version 11 stored the movie under bitmap_mode and bitmap_bitmap. The
        // values are copied to the new keys before the old keys are removed, so the reads still
        // find them.
        if (fromVersion < 11) {
            setValue("bitmap_movie_mode", getEnum(MovieMode.class, "bitmap_mode"));
            setValue("bitmap_movie_uri", getString("bitmap_bitmap"));
            getSettings().remove("bitmap_mode");
            getSettings().remove("bitmap_bitmap");

        }

    }
}
