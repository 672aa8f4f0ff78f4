package org.lansaza.lib.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.request.BaseRequestOptions;

import java.io.File;
import java.net.URL;
import java.util.List;

/**
 * Request builder whose chained calls return this type instead of the base {@link RequestBuilder}.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Copy constructor: the new request takes over the settings of another builder while its
     * resource type changes to transcodeClass.
     */
    GlideRequest(
            @NonNull Class<TranscodeType> transcodeClass, @NonNull RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    /**
     * Used by GlideRequestManager.t to start a fresh request bound to that manager and context.
     */
    GlideRequest(
            @NonNull com.bumptech.glide.Glide glide,
            @NonNull RequestManager requestManager,
            @NonNull Class<TranscodeType> transcodeClass,
            @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Every override in this class only calls the base method and casts the result back, so
     * chained calls keep the GlideRequest type. The cast holds because each base builder method
     * returns the same instance or a clone of it, and both are GlideRequest.
     */
    @NonNull
    @CheckResult
    @Override
    public <Y> GlideRequest<TranscodeType> Y0(
            @NonNull Class<Y> resourceClass,
            @NonNull com.bumptech.glide.load.Transformation<Y> transformation) {
        return (GlideRequest<TranscodeType>) super.Y0(resourceClass, transformation);
    }

    /**
     * The transformations are passed through as one varargs array; their order is kept.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> a1(
            @NonNull com.bumptech.glide.load.Transformation<Bitmap>... transformations) {
        return (GlideRequest<TranscodeType>) super.a1(transformations);
    }

    /**
     * Kept and still marked deprecated so callers see the same warning as on the base method.
     */
    @NonNull
    @CheckResult
    @Override
    @Deprecated
    public GlideRequest<TranscodeType> c1(
            @NonNull com.bumptech.glide.load.Transformation<Bitmap>... transformations) {
        return (GlideRequest<TranscodeType>) super.c1(transformations);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> d1(boolean debuggable) {
        return (GlideRequest<TranscodeType>) super.d1(debuggable);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> e1(boolean isEnabled) {
        return (GlideRequest<TranscodeType>) super.e1(isEnabled);
    }

    /**
     * Builds a File request from this request's settings and then applies RequestBuilder.J3 on
     * top, so J3 wins wherever both set the same option.
     */
    @NonNull
    @CheckResult
    @Override
    protected GlideRequest<File> u1() {
        // The new request is a GlideRequest because it is built here, which is why the a() call
        // returns the subclass type without a cast.
        return new GlideRequest<>(File.class, this).a(RequestBuilder.J3);
    }

    /**
     * Takes a nullable listener, so null may be passed through.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> H1(
            @Nullable com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
        return (GlideRequest<TranscodeType>) super.H1(requestListener);
    }

    /**
     * Takes a nullable listener as well.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> f1(
            @Nullable com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
        return (GlideRequest<TranscodeType>) super.f1(requestListener);
    }

    /**
     * The cast is valid because Object.clone keeps the runtime class, and that class is
     * GlideRequest.
     */
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> clone() {
        return (GlideRequest<TranscodeType>) super.clone();
    }

    /**
     * Takes any Object, so the base method decides what values it accepts.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> s1(Object o) {
        return (GlideRequest<TranscodeType>) super.s1(o);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> V0(
            @NonNull com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (GlideRequest<TranscodeType>) super.V0(transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> B(@DrawableRes int resourceId) {
        return (GlideRequest<TranscodeType>) super.B(resourceId);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> C(@Nullable Drawable drawable) {
        return (GlideRequest<TranscodeType>) super.C(drawable);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> D() {
        return (GlideRequest<TranscodeType>) super.D();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> E(@NonNull com.bumptech.glide.load.DecodeFormat format) {
        return (GlideRequest<TranscodeType>) super.E(format);
    }

    /**
     * frameTimeMicros must be 0 or more, as its annotation states.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> F(@IntRange(from = 0) long frameTimeMicros) {
        return (GlideRequest<TranscodeType>) super.F(frameTimeMicros);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> k(@Nullable Bitmap bitmap) {
        return (GlideRequest<TranscodeType>) super.k(bitmap);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> g(@Nullable Drawable drawable) {
        return (GlideRequest<TranscodeType>) super.g(drawable);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> d(@Nullable Uri uri) {
        return (GlideRequest<TranscodeType>) super.d(uri);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> f(@Nullable File file) {
        return (GlideRequest<TranscodeType>) super.f(file);
    }

    /**
     * The id may be either a raw or a drawable resource, and it may be null.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> o(@Nullable @RawRes @DrawableRes Integer resourceId) {
        return (GlideRequest<TranscodeType>) super.o(resourceId);
    }

    /**
     * The model may be of any type; the loaders registered for that type decide how it is fetched.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> n(@Nullable Object model) {
        return (GlideRequest<TranscodeType>) super.n(model);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> q(@Nullable String string) {
        return (GlideRequest<TranscodeType>) super.q(string);
    }

    /**
     * The deprecation warning is suppressed so the override compiles without noise and still
     * forwards to the deprecated base method.
     */
    @SuppressWarnings({"deprecation", "DeprecatedIsStillUsed"})
    @CheckResult
    @Deprecated
    @Override
    public GlideRequest<TranscodeType> c(@Nullable URL url) {
        return (GlideRequest<TranscodeType>) super.c(url);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> e(@Nullable byte[] model) {
        return (GlideRequest<TranscodeType>) super.e(model);
    }

    /**
     * Carries no CheckResult, so it may be called without using its result.
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> q0() {
        return (GlideRequest<TranscodeType>) super.q0();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> r0(boolean o) {
        return (GlideRequest<TranscodeType>) super.r0(o);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> s0() {
        return (GlideRequest<TranscodeType>) super.s0();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> t0() {
        return (GlideRequest<TranscodeType>) super.t0();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> u0() {
        return (GlideRequest<TranscodeType>) super.u0();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> v0() {
        return (GlideRequest<TranscodeType>) super.v0();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> y0(
            @NonNull com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (GlideRequest<TranscodeType>) super.y0(transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public <Y> GlideRequest<TranscodeType> B0(@NonNull Class<Y> resourceClass,
              @NonNull com.bumptech.glide.load.Transformation<Y> transformation) {
        return (GlideRequest<TranscodeType>) super.B0(resourceClass, transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public <Y> GlideRequest<TranscodeType> N0(
              @NonNull com.bumptech.glide.load.Option<Y> option, @NonNull Y value) {
        return (GlideRequest<TranscodeType>) super.N0(option, value);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> O0(@NonNull com.bumptech.glide.load.Key signature) {
        return (GlideRequest<TranscodeType>) super.O0(signature);
    }

    /**
     * sizeMultiplier must lie between 0 and 1 inclusive, as its annotation states.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> P0(@FloatRange(from = 0, to = 1) float sizeMultiplier) {
        return (GlideRequest<TranscodeType>) super.P0(sizeMultiplier);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> R0(boolean skipMemoryCache) {
        return (GlideRequest<TranscodeType>) super.R0(skipMemoryCache);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> T0(@Nullable Resources.Theme theme) {
        return (GlideRequest<TranscodeType>) super.T0(theme);
    }

    /**
     * value must be 0 or more, as its annotation states.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> U0(@IntRange(from = 0) int value) {
        return (GlideRequest<TranscodeType>) super.U0(value);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> C0(int degrees) {
        return (GlideRequest<TranscodeType>) super.C0(degrees);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> D0(int width, int height) {
        return (GlideRequest<TranscodeType>) super.D0(width, height);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> E0(@DrawableRes int resourceId) {
        return (GlideRequest<TranscodeType>) super.E0(resourceId);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> F0(@Nullable Drawable drawable) {
        return (GlideRequest<TranscodeType>) super.F0(drawable);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> G0(@NonNull com.bumptech.glide.Priority priority) {
        return (GlideRequest<TranscodeType>) super.G0(priority);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> e2(
            @NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequest<TranscodeType>) super.e2(transitionOptions);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> m(@NonNull Class<?> resourceClass) {
        return (GlideRequest<TranscodeType>) super.m(resourceClass);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> a(@NonNull BaseRequestOptions<?> requestOptions) {
        return (GlideRequest<TranscodeType>) super.a(requestOptions);
    }

    /**
     * Carries no CheckResult, so it may be called without using its result.
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> b() {
        return (GlideRequest<TranscodeType>) super.b();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> h() {
        return (GlideRequest<TranscodeType>) super.h();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> i() {
        return (GlideRequest<TranscodeType>) super.i();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> j() {
        return (GlideRequest<TranscodeType>) super.j();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> r() {
        return (GlideRequest<TranscodeType>) super.r();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> s(
            @NonNull com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequest<TranscodeType>) super.s(diskCacheStrategy);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> t() {
        return (GlideRequest<TranscodeType>) super.t();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> v() {
        return (GlideRequest<TranscodeType>) super.v();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> w(@NonNull DownsampleStrategy downsampleStrategy) {
        return (GlideRequest<TranscodeType>) super.w(downsampleStrategy);
    }

    /**
     * thumbSizeMultiplier is passed through unchanged.
     */
    @NonNull
    @CheckResult
    @Override
    @Deprecated
    public GlideRequest<TranscodeType> a2(float thumbSizeMultiplier) {
        return (GlideRequest<TranscodeType>) super.a2(thumbSizeMultiplier);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> x(@NonNull Bitmap.CompressFormat format) {
        return (GlideRequest<TranscodeType>) super.x(format);
    }

    /**
     * Carries no CheckResult, so its result may be ignored.
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> p1(@Nullable RequestBuilder<TranscodeType> thumbnailRequest) {
        return (GlideRequest<TranscodeType>) super.p1(thumbnailRequest);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> b2(@Nullable RequestBuilder<TranscodeType> thumbnailRequest) {
        return (GlideRequest<TranscodeType>) super.b2(thumbnailRequest);
    }

    /**
     * quality must lie between 0 and 100 inclusive, as its annotation states.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> y(@IntRange(from = 0, to = 100) int quality) {
        return (GlideRequest<TranscodeType>) super.y(quality);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> z(@DrawableRes int o) {
        return (GlideRequest<TranscodeType>) super.z(o);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> A(@Nullable Drawable drawable) {
        return (GlideRequest<TranscodeType>) super.A(drawable);
    }

    /**
     * Both the list and the request may be null.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> c2(
            @Nullable List<RequestBuilder<TranscodeType>> thumbnailRequests) {
        return (GlideRequest<TranscodeType>) super.c2(thumbnailRequests);
    }

    /**
     * Final because SafeVarargs is only allowed on methods that cannot be overridden.
     */
    @SafeVarargs
    @NonNull
    @CheckResult
    @Override
    public final GlideRequest<TranscodeType> d2(
            @Nullable RequestBuilder<TranscodeType>... thumbnailRequests) {
        return (GlideRequest<TranscodeType>) super.d2(thumbnailRequests);
    }
}
