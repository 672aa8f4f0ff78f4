package org.lansaza.lib.glide;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import org.lansaza.lib.glide.RequestOptions;

/**
 * Request options whose overrides all return GlideOptions, so chained calls keep this type rather
 * than falling back to the base type.
 */
public final class GlideOptions
        extends RequestOptions
        implements Cloneable {

    /**
     * Cached instances for the shared factories below. Each is built on the first call and the
     * same object is returned afterwards, so callers must not change them in place.
     */
    private static GlideOptions centerInsideOptions;
    private static GlideOptions fitCenterOptions;
    private static GlideOptions centerCropOptions;
    private static GlideOptions dontTransformOptions;
    private static GlideOptions dontAnimateOptions;
    private static GlideOptions noTransformOptions;

    /**
     * Returns the cached instance after the first call, so every caller gets the same object.
     */
    @CheckResult
    @NonNull
    public static GlideOptions sharedDontTransform() {
        if (dontTransformOptions == null) {
            // The chain is built on a fresh instance and stored only once the whole chain has
            // finished.
            dontTransformOptions =
                    new GlideOptions().v().b();
        }
        return dontTransformOptions;
    }

    @CheckResult
    @NonNull
    public static <T> GlideOptions option(@NonNull Option<T> option, @NonNull T t) {
        // Makes a new instance on every call. Unlike the cached factories, the result belongs to
        // the caller.
        return new GlideOptions().set(option, t);
    }

    @CheckResult
    @NonNull
    public static GlideOptions transform(@NonNull Transformation<Bitmap> frameTransformation) {
        return new GlideOptions().V0(frameTransformation);
    }

    /**
     * Same shared-instance rule as sharedDontTransform: built once, then reused.
     */
    @CheckResult
    @NonNull
    public static GlideOptions fitCenter() {
        if (fitCenterOptions == null) {
            fitCenterOptions =
                    new GlideOptions().h().b();
        }
        return fitCenterOptions;
    }

    @CheckResult
    @NonNull
    public static GlideOptions placeholder2(int resourceId) {
        return new GlideOptions().C0(resourceId);
    }

    @CheckResult
    @NonNull
    public static GlideOptions override2(int width, int height) {
        // Makes a new instance for each width and height pair. Nothing is cached, because the
        // values differ from call to call.
        return new GlideOptions().override(width, height);
    }

    /**
     * Shared instance built on first use; do not modify the returned object.
     */
    @CheckResult
    @NonNull
    public static GlideOptions centerInside() {
        if (centerInsideOptions == null) {
            centerInsideOptions =
                    new GlideOptions().i().b();
        }
        return centerInsideOptions;
    }

    /**
     * Shared instance built on first use; do not modify the returned object.
     */
    @CheckResult
    @NonNull
    public static GlideOptions centerCrop() {
        if (centerCropOptions == null) {
            centerCropOptions =
                    new GlideOptions().j().b();
        }
        return centerCropOptions;
    }

    @CheckResult
    @NonNull
    public static GlideOptions error2(@DrawableRes int resourceId) {
        return new GlideOptions().E0(resourceId);
    }

    @CheckResult
    @NonNull
    public static GlideOptions error2(@Nullable Drawable drawable) {
        return new GlideOptions().F0(drawable);
    }

    @CheckResult
    @NonNull
    public static GlideOptions resourceClass(@NonNull Class<?> resourceClass) {
        return new GlideOptions().decode(resourceClass);
    }

    @CheckResult
    @NonNull
    public static GlideOptions priority2(@NonNull Priority priority) {
        return new GlideOptions().priority(priority);
    }

    @CheckResult
    @NonNull
    public static GlideOptions diskCacheStrategyOf(@NonNull DiskCacheStrategy strategy) {
        return new GlideOptions().diskCacheStrategy(strategy);
    }

    @CheckResult
    @NonNull
    public static GlideOptions signatureOf(@NonNull Key key) {
        return new GlideOptions().signature(key);
    }

    /**
     * The annotation limits the value to the range 0 to 1 inclusive.
     */
    @CheckResult
    @NonNull
    public static GlideOptions sizeMultiplier2(@FloatRange(from = 0, to = 1) float value) {
        return new GlideOptions().sizeMultiplier(value);
    }

    @CheckResult
    @NonNull
    public static GlideOptions downsampleOf(@NonNull DownsampleStrategy strategy) {
        return new GlideOptions().downsample(strategy);
    }

    @CheckResult
    @NonNull
    public static GlideOptions skipMemoryCache2(boolean skip) {
        return new GlideOptions().R0(skip);
    }

    @CheckResult
    @NonNull
    public static GlideOptions encodeFormatOf(@NonNull Bitmap.CompressFormat format) {
        return new GlideOptions().encodeFormat(format);
    }

    /**
     * The annotation limits quality to 0 through 100.
     */
    @CheckResult
    @NonNull
    public static GlideOptions encodeQuality(@IntRange(from = 0, to = 100) int quality) {
        return new GlideOptions().y(quality);
    }

    /**
     * The annotation allows any value from 0 upward.
     */
    @CheckResult
    @NonNull
    public static GlideOptions timeout2(@IntRange(from = 0) int value) {
        return new GlideOptions().U0(value);
    }

    @CheckResult
    @NonNull
    public static GlideOptions fallback2(@DrawableRes int resourceId) {
        return new GlideOptions().z(resourceId);
    }

    @CheckResult
    @NonNull
    public static GlideOptions fallback3(@Nullable Drawable drawable) {
        return new GlideOptions().A(drawable);
    }

    /**
     * Shared instance built on first use; do not modify the returned object.
     */
    @CheckResult
    @NonNull
    public static GlideOptions noTransform2() {
        if (noTransformOptions == null) {
            noTransformOptions =
                    new GlideOptions().D().b();
        }
        return noTransformOptions;
    }

    @CheckResult
    @NonNull
    public static GlideOptions formatOf(@NonNull DecodeFormat format) {
        return new GlideOptions().format(format);
    }

    /**
     * The annotation allows a frame value from 0 upward.
     */
    @CheckResult
    @NonNull
    public static GlideOptions frame2(@IntRange(from = 0) long value) {
        return new GlideOptions().frame(value);
    }

    /**
     * Shared instance built on first use; do not modify the returned object.
     */
    @CheckResult
    @NonNull
    public static GlideOptions dontAnimate2() {
        if (dontAnimateOptions == null) {
            dontAnimateOptions =
                    new GlideOptions().t().b();
        }
        return dontAnimateOptions;
    }

    /**
     * Every override below casts the superclass result back to GlideOptions. The cast holds only
     * while the superclass returns this object or a copy of the same runtime class.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideOptions r0(boolean flag) {
        return (GlideOptions) super.r0(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions s0() {
        return (GlideOptions) super.s0();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions t0() {
        return (GlideOptions) super.t0();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions u0() {
        return (GlideOptions) super.u0();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions v0() {
        return (GlideOptions) super.v0();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions y0(@NonNull Transformation<Bitmap> transformation) {
        return (GlideOptions) super.y0(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions apply(@NonNull BaseRequestOptions<?> options) {
        return (GlideOptions) super.apply(options);
    }

    @Override
    @CheckResult
    @NonNull
    public <Y> GlideOptions B0(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        return (GlideOptions) super.B0(resourceClass, transformation);
    }

    /**
     * This override carries no CheckResult annotation, unlike the others, so ignoring its return
     * value raises no lint warning.
     */
    @Override
    @NonNull
    public GlideOptions b() {
        return (GlideOptions) super.b();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions C0(int value) {
        return (GlideOptions) super.C0(value);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions h() {
        return (GlideOptions) super.h();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions override(int width, int height) {
        return (GlideOptions) super.override(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions i() {
        return (GlideOptions) super.i();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions E0(@DrawableRes int resourceId) {
        return (GlideOptions) super.E0(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions F0(@Nullable Drawable drawable) {
        return (GlideOptions) super.F0(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions j() {
        return (GlideOptions) super.j();
    }

    /**
     * Object.clone keeps the runtime class, so the cast to GlideOptions holds for instances of
     * this class.
     */
    @Override
    @CheckResult
    public GlideOptions clone() {
        return (GlideOptions) super.clone();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions decode(@NonNull Class<?> resourceClass) {
        return (GlideOptions) super.decode(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions priority(@NonNull Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions r() {
        return (GlideOptions) super.r();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public <Y> GlideOptions set(@NonNull Option<Y> option, @NonNull Y value) {
        return (GlideOptions) super.set(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions signature(@NonNull Key key) {
        return (GlideOptions) super.signature(key);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions t() {
        return (GlideOptions) super.t();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions v() {
        return (GlideOptions) super.v();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions sizeMultiplier(@FloatRange(from = 0, to = 1) float sizeMultiplier) {
        return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideOptions) super.downsample(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions R0(boolean flag) {
        return (GlideOptions) super.R0(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions encodeFormat(@NonNull Bitmap.CompressFormat format) {
        return (GlideOptions) super.encodeFormat(format);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions theme(@Nullable Resources.Theme theme) {
        return (GlideOptions) super.theme(theme);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions y(@IntRange(from = 0, to = 100) int value) {
        return (GlideOptions) super.y(value);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions U0(@IntRange(from = 0) int value) {
        return (GlideOptions) super.U0(value);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions z(@DrawableRes int resourceId) {
        return (GlideOptions) super.z(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions V0(@NonNull Transformation<Bitmap> transformation) {
        return (GlideOptions) super.V0(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions A(@Nullable Drawable drawable) {
        return (GlideOptions) super.A(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public <Y> GlideOptions Y0(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        return (GlideOptions) super.Y0(resourceClass, transformation);
    }

    /**
     * The method is final because SafeVarargs is only allowed on methods that cannot be
     * overridden.
     */
    @SafeVarargs
    @Override
    @CheckResult
    @NonNull
    public final GlideOptions a1(@NonNull Transformation<Bitmap>... transformations) {
        return (GlideOptions) super.a1(transformations);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions B(@DrawableRes int resourceId) {
        return (GlideOptions) super.B(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions C(@Nullable Drawable drawable) {
        return (GlideOptions) super.C(drawable);
    }

    /**
     * Also final because of SafeVarargs; it is additionally marked deprecated.
     */
    @SafeVarargs
    @Deprecated
    @Override
    @CheckResult
    @NonNull
    public final GlideOptions c1(@NonNull Transformation<Bitmap>... transformations) {
        return (GlideOptions) super.c1(transformations);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions D() {
        return (GlideOptions) super.D();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions d1(boolean flag) {
        return (GlideOptions) super.d1(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions e1(boolean flag) {
        return (GlideOptions) super.e1(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions format(@NonNull DecodeFormat format) {
        return (GlideOptions) super.format(format);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions frame(@IntRange(from = 0) long value) {
        return (GlideOptions) super.frame(value);
    }

    @Override
    @NonNull
    public GlideOptions q0() {
        return (GlideOptions) super.q0();
    }
}
