/*
 * Static facade over Glide's singleton in which each method forwards to the matching Glide call.
 * The with overloads narrow the returned request manager to GlideRequestManager so callers get the
 * project's typed request API. The init, tearDown and clear methods replace or drop the singleton
 * and are marked for test use.
 */
package org.lansaza.lib.glide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.File;

public final class GlideHelper {

    private GlideHelper() {
        // Utility class
    }

    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void tearDown() {
        // tearDown, clearInstance and clearInstanceForTests all run the same Glide.tearDown, which
        // drops the singleton so the next get or with builds a new one.
        Glide.tearDown();
    }

    @NonNull
    public static Glide get(@NonNull Context context) {
        return Glide.get(context);
    }

    @Nullable
    public static File getPhotoCacheDir(@NonNull Context context) {
        return Glide.getPhotoCacheDir(context);
    }


    @Nullable
    public static File getPhotoCacheDir(@NonNull Context context, @NonNull String cacheName) {
        return Glide.getPhotoCacheDir(context, cacheName);
    }

    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void init(@NonNull Context context, @NonNull GlideBuilder builder) {
        // Sets up the singleton from the given builder's settings instead of the defaults that get
        // or with would use.
        Glide.init(context, builder);
    }

    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    @Deprecated
    public static void init(Glide glide) {
        Glide.init(glide);
    }

    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void clearInstance() {
        Glide.tearDown();
    }

    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void clearInstanceForTests() {
        Glide.tearDown();
    }

    @NonNull
    @Deprecated
    public static GlideRequestManager with(@NonNull Activity activity) {
        // The cast throws ClassCastException unless Glide hands back a GlideRequestManager for
        // this target. This overload and the next are deprecated because they take the platform
        // Activity and android.app.Fragment rather than the androidx types.
        return (GlideRequestManager) Glide.with(activity);
    }

    @NonNull
    @Deprecated
    public static GlideRequestManager with(@NonNull Fragment fragment) {
        return (GlideRequestManager) Glide.with(fragment);
    }

    @NonNull
    public static GlideRequestManager with(@NonNull Context context) {
        // Glide scopes the manager by what it receives: an activity context ties requests to that
        // activity, and any other context ties them to the application.
        return (GlideRequestManager) Glide.with(context);
    }

    @NonNull
    public static GlideRequestManager with(@NonNull View view) {
        // For a View, Glide looks for the fragment or activity holding it and scopes the requests
        // to that host.
        return (GlideRequestManager) Glide.with(view);
    }

    @NonNull
    public static GlideRequestManager with(@NonNull androidx.fragment.app.Fragment fragment) {
        return (GlideRequestManager) Glide.with(fragment);
    }

    @NonNull
    public static GlideRequestManager with(@NonNull FragmentActivity activity) {
        return (GlideRequestManager) Glide.with(activity);
    }
}
