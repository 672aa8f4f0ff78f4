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
 * Request manager whose load methods return GlideRequest, so callers can keep chaining the
 * subclass API.
 */
public class GlideRequestManager extends RequestManager {
    public GlideRequestManager(@NonNull com.bumptech.glide.Glide glide, @NonNull com.bumptech.glide.manager.Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode,
                               @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Makes sure stored options are always a GlideOptions. Any other options are copied into a new
     * GlideOptions, so later casts to that type hold.
     */
    @Override
    protected void Z(@NonNull org.lansaza.lib.glide.RequestOptions toSet) {
        if (toSet instanceof GlideOptions) {
            super.Z(toSet);
        } else {
            // A new GlideOptions has the given options applied to it through a(), and that copy is
            // stored in place of the original.
            super.Z(new GlideOptions().a(toSet));
        }
    }

    @NonNull
    @Override
    public GlideRequestManager r(com.bumptech.glide.request.RequestListener<Object> listener) {
        return (GlideRequestManager) super.r(listener);
    }

    /**
     * Synchronized, as in the base method, because default options may be changed from several
     * threads.
     */
    @NonNull
    @Override
    public synchronized GlideRequestManager s(@NonNull org.lansaza.lib.glide.RequestOptions defaultOptions) {
        return (GlideRequestManager) super.s(defaultOptions);
    }

    /**
     * Synchronized, like s, because it also changes the shared default options.
     */
    @NonNull
    @Override
    public synchronized GlideRequestManager X(@NonNull org.lansaza.lib.glide.RequestOptions toAdd) {
        return (GlideRequestManager) super.X(toAdd);
    }

    /**
     * This factory is where GlideRequest instances come from. Every cast in the load methods below
     * relies on it, because the base methods create their requests through t. The fields a and b
     * belong to the base manager.
     */
    @NonNull
    @CheckResult
    @Override
    public <ResourceType> GlideRequest<ResourceType> t(@NonNull Class<ResourceType> resourceClass) {
        return new GlideRequest<ResourceType>(glide, this, resourceClass, context);
    }

    @CheckResult
    @Override
    @NonNull
    public GlideRequest<Bitmap> u() {
        // The cast to GlideRequest holds because super.u() builds its request through the
        // overridden t.
        return (GlideRequest<Bitmap>) super.u();
    }

    @CheckResult
    @Override
    @NonNull
    public GlideRequest<Drawable> v() {
        return (GlideRequest<Drawable>) super.v();
    }

    @CheckResult
    @Override
    @NonNull
    public GlideRequest<File> w() {
        return (GlideRequest<File>) super.w();
    }

    @CheckResult
    @Override
    @NonNull
    public GlideRequest<com.bumptech.glide.load.resource.gif.GifDrawable> x() {
        return (GlideRequest<com.bumptech.glide.load.resource.gif.GifDrawable>) super.x();
    }

    /**
     * Synchronized, as in the base method, and returns this manager with its subclass type.
     */
    @NonNull
    @Override
    public synchronized GlideRequestManager A() {
        return (GlideRequestManager) super.A();
    }

    /**
     * Returns a File request for the given model, which may be null.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<File> C(@Nullable Object model) {
        return (GlideRequest<File>) super.C(model);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<File> D() {
        return (GlideRequest<File>) super.D();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> k(@Nullable Bitmap bitmap) {
        return (GlideRequest<Drawable>) super.k(bitmap);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> g(@Nullable Drawable drawable) {
        return (GlideRequest<Drawable>) super.g(drawable);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> d(@Nullable Uri uri) {
        return (GlideRequest<Drawable>) super.d(uri);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> f(@Nullable File file) {
        return (GlideRequest<Drawable>) super.f(file);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> o(@RawRes @DrawableRes @Nullable Integer resourceId) {
        return (GlideRequest<Drawable>) super.o(resourceId);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> n(@Nullable Object model) {
        return (GlideRequest<Drawable>) super.n(model);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> q(@Nullable String string) {
        return (GlideRequest<Drawable>) super.q(string);
    }

    @SuppressWarnings({"deprecation", "DeprecatedIsStillUsed"})
    @Deprecated
    @CheckResult
    @Override
    public GlideRequest<Drawable> c(@Nullable URL url) {
        return (GlideRequest<Drawable>) super.c(url);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> e(@Nullable byte[] model) {
        return (GlideRequest<Drawable>) super.e(model);
    }

}
