/*
 * Provides a lifecycle-bound request manager whose factory and shortcut methods return
 * GlideRequest instead of a plain RequestBuilder. The base asBitmap, asDrawable, asFile, asGif,
 * download and load methods all build their requests through as, so each override here only casts
 * the result. Default options are stored as GlideOptions, converted on the way in by
 * setRequestOptions. The synchronized overrides match the base methods that guard the stored
 * default options.
 */
package org.lansaza.lib.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.RequestManager;

import java.io.File;
import java.net.URL;

/**
 * Built from the Glide instance, the lifecycle that pauses, resumes and clears its requests, and
 * the tree node used to reach child managers.
 */
public class GlideRequestManager extends RequestManager {
    public GlideRequestManager(@NonNull com.bumptech.glide.Glide glide, @NonNull com.bumptech.glide.manager.Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode,
                               @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * The base class calls this when default options are set; any options that are not already
     * GlideOptions are rewrapped, so the stored defaults are always a GlideOptions.
     */
    @Override
    protected void setRequestOptions(@NonNull com.bumptech.glide.request.RequestOptions toSet) {
        if (toSet instanceof GlideOptions) {
            super.setRequestOptions(toSet);
        } else {
            // A new GlideOptions has the given options applied to it through apply(), and that copy is
            // stored in place of the original.
            super.setRequestOptions(new GlideOptions().apply(toSet));
        }
    }

    /**
     * The listener is added to the ones every request from this manager receives, on top of any
     * listener set on the request itself.
     */
    @NonNull
    @Override
    public GlideRequestManager addDefaultRequestListener(com.bumptech.glide.request.RequestListener<Object> listener) {
        return (GlideRequestManager) super.addDefaultRequestListener(listener);
    }

    /**
     * Merges defaultOptions into the existing defaults, unlike setDefaultRequestOptions, which
     * replaces them.
     */
    @NonNull
    @Override
    public synchronized GlideRequestManager applyDefaultRequestOptions(@NonNull com.bumptech.glide.request.RequestOptions defaultOptions) {
        return (GlideRequestManager) super.applyDefaultRequestOptions(defaultOptions);
    }

    /**
     * Synchronized, like applyDefaultRequestOptions, because it also changes the shared default options.
     */
    @NonNull
    @Override
    public synchronized GlideRequestManager setDefaultRequestOptions(@NonNull com.bumptech.glide.request.RequestOptions toAdd) {
        return (GlideRequestManager) super.setDefaultRequestOptions(toAdd);
    }

    /**
     * This factory is where GlideRequest instances come from. Every cast in the load methods below
     * relies on it, because the base methods create their requests through as. The fields glide and context
     * belong to the base manager.
     */
    @NonNull
    @CheckResult
    @Override
    public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        return new GlideRequest<ResourceType>(glide, this, resourceClass, context);
    }

    @CheckResult
    @Override
    @NonNull
    public GlideRequest<Bitmap> asBitmap() {
        // The cast to GlideRequest holds because super.asBitmap() builds its request through the
        // overridden t.
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    @CheckResult
    @Override
    @NonNull
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    @CheckResult
    @Override
    @NonNull
    public GlideRequest<File> asFile() {
        return (GlideRequest<File>) super.asFile();
    }

    @CheckResult
    @Override
    @NonNull
    public GlideRequest<com.bumptech.glide.load.resource.gif.GifDrawable> asGif() {
        return (GlideRequest<com.bumptech.glide.load.resource.gif.GifDrawable>) super.asGif();
    }

    /**
     * After this call, requests are cleared rather than only paused when the lifecycle stops,
     * which frees their resources.
     */
    @NonNull
    @Override
    public synchronized GlideRequestManager clearOnStop() {
        return (GlideRequestManager) super.clearOnStop();
    }

    /**
     * Same as downloadOnly() followed by load(model): a File request that brings the data into the
     * disk cache without decoding it.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<File> download(@Nullable Object model) {
        return (GlideRequest<File>) super.download(model);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<File> downloadOnly() {
        return (GlideRequest<File>) super.downloadOnly();
    }

    /**
     * Each load shortcut goes through asDrawable, so the resulting request decodes to a Drawable;
     * call asBitmap or asFile first to get another type.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable Bitmap bitmap) {
        return (GlideRequest<Drawable>) super.load(bitmap);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable Drawable drawable) {
        return (GlideRequest<Drawable>) super.load(drawable);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable Uri uri) {
        return (GlideRequest<Drawable>) super.load(uri);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable File file) {
        return (GlideRequest<Drawable>) super.load(file);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@RawRes @DrawableRes @Nullable Integer resourceId) {
        return (GlideRequest<Drawable>) super.load(resourceId);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable Object model) {
        return (GlideRequest<Drawable>) super.load(model);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable String string) {
        return (GlideRequest<Drawable>) super.load(string);
    }

    @SuppressWarnings({"deprecation", "DeprecatedIsStillUsed"})
    @Deprecated
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable URL url) {
        return (GlideRequest<Drawable>) super.load(url);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable byte[] model) {
        return (GlideRequest<Drawable>) super.load(model);
    }

}
