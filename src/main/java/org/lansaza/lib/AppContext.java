/*
 * Static holder for process-wide values: the application context that setup stores and everything
 * else reads, a lazily computed environment type, and two preset Gson instances. It also has
 * helpers for API-level checks, cache folders, version info, editor intents, content update
 * requests, toasts and non-fatal error reports. setup must run before getApplicationContext or
 * getExternalDir, which throw otherwise; the other helpers take their context as an argument. The
 * fields are volatile and written without locks, so racing threads may each compute the
 * environment type, and the last write stays.
 */
package org.lansaza.lib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.lansaza.config.BuildEnv;
import org.lansaza.config.SpaceId;

import java.io.File;

/**
 * What the whole app shares: the application context (set once by {@link #setup(Context)}), the
 * environment type of this build, the JSON (de)serializers, API level checks and user messages.
 * <p>
 * {@link KEnv} is another name for this class.
 */
public class AppContext {

    private static final String TAG = AppLog.tagFor(AppContext.class);

    /** The extra that carries a space as a {@code kspace://} URI, read by SpaceId.fromIntent. */
    private static final String EXTRA_SPACE_ID = "kustom.extra.SPACE_ID";
    /** The action of the preset editor (AppConstants.IntentActions.actionPresetEditor). */
    private static final String ACTION_PRESET_EDITOR = "org.lansaza.PRESET_EDITOR";

    /**
     * Volatile, so a context that setup stores on one thread is seen by the others without
     * locking; null until setup runs.
     */
    private static volatile Context appContext;
    /**
     * Cache for getEnvType; null until it is first asked for.
     */
    private static volatile KEnvType envType;

    /** Reads and writes compact JSON; HTML characters in formulas are kept as they are. */
    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /** Writes indented JSON, for files people may read. */
    private static final Gson gsonWriter = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();

    // Protected so that KEnv, the other name callers use, can extend it.
    protected AppContext() { }

    /**
     * Keeps the application context of the given context; called once when a process starts.
     * Later calls replace it.
     */
    public static void setup(@NonNull Context context) {
        // Keeping the application context rather than an activity means this static field never
        // keeps an activity alive.
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    /**
     * Returns the context given to {@link #setup(Context)}.
     *
     * @throws IllegalStateException if setup was not called in this process
     */
    @NonNull
    public static Context getApplicationContext() {
        // Read once into a local, so the null check and the return see the same value even if
        // setup runs at the same time.
        Context context = appContext;
        if (context == null) {
            throw new IllegalStateException("AppContext.setup() was not called");
        }
        return context;
    }

    /**
     * Returns the environment type of this build, the one whose presets it makes (a live
     * wallpaper app gives {@link KEnvType#WALLPAPER}), the type named like the build's default
     * preset variant.
     */
    @NonNull
    public static KEnvType getEnvType() {
        KEnvType type = envType;
        if (type == null) {
            // valueOf is case-sensitive and throws IllegalArgumentException when the variant's
            // name matches no KEnvType constant exactly.
            type = KEnvType.valueOf(BuildEnv.getDefaultVariant().getName());
            envType = type;
        }
        return type;
    }

    /** Same as {@link #getEnvType()}. */
    @NonNull
    public static KEnvType getInstance() {
        return getEnvType();
    }

    /** Returns true for a debug build. */
    public static boolean isDebugBuild() {
        return BuildEnv.isDebugBuild();
    }

    /** Returns true when debug features are on (a debug or staging build). */
    public static boolean isDebug() {
        return BuildEnv.isDebugOrStaging();
    }

    /** Returns true if the device runs at least the given API level. */
    public static boolean isSdkAtLeast(int apiLevel) {
        // For example, on an API 30 device isSdkAtLeast(30) is true and isSdkAtLeast(31) is false.
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    /** Same as {@link #isSdkAtLeast(int)}. */
    public static boolean isAtLeast(int apiLevel) {
        return isSdkAtLeast(apiLevel);
    }

    /** Same as {@link #isSdkAtLeast(int)}. */
    public static boolean isAtLeastApi(int apiLevel) {
        return isSdkAtLeast(apiLevel);
    }

    /** Same as {@link #isSdkAtLeast(int)}. */
    public static boolean isApiAtLeast(int apiLevel) {
        return isSdkAtLeast(apiLevel);
    }

    /** Same as {@link #isSdkAtLeast(int)}. */
    public static boolean isApiLevelAtLeast(int apiLevel) {
        return isSdkAtLeast(apiLevel);
    }

    /** Same as {@link #isSdkAtLeast(int)}. */
    public static boolean hasApiLevel(int apiLevel) {
        return isSdkAtLeast(apiLevel);
    }

    /** Returns the shared Gson for reading and writing compact JSON. */
    @NonNull
    public static Gson getGson() {
        return gson;
    }

    /** Returns a Gson that writes indented JSON. */
    @NonNull
    public static Gson getGsonWriter() {
        return gsonWriter;
    }

    /** Returns the Gson used to export modules (compact, as {@link #getGson()}). */
    @NonNull
    public static Gson getExportGson() {
        // This is the same instance as getGson, so exported modules and ordinary serialization
        // produce the same JSON text.
        return gson;
    }

    /**
     * Returns the URI of the font text uses when none is chosen: the empty URI, which the font
     * loader answers with the system default typeface.
     */
    @NonNull
    public static String getDefaultFontUri(@Nullable Context context) {
        return "";
    }

    /** Returns the default font URI for a screen (the same on every screen). */
    @NonNull
    public static String getDefaultFontFamily(@Nullable KContext.ScreenState screenState) {
        return getDefaultFontUri(appContext);
    }

    /**
     * Returns the URI of the icon set at the given root, or the empty URI, which selects the
     * built-in icon set, when there is no root.
     */
    @NonNull
    public static String iconSetUri(@Nullable KFile root) {
        return root != null ? root.getUriString() : "";
    }

    /**
     * Returns true when this app holds the preset editor: every build but the watch face one,
     * whose presets are edited on the phone.
     */
    public static boolean isEditor() {
        return BuildEnv.isNotWatchVariant();
    }

    /** Returns true when previews should load images at half size: in the editor. */
    public static boolean shouldDownsample() {
        return isEditor();
    }

    /**
     * Returns true when loading a preset should clear the content cache first, so that the
     * preset is seen with freshly downloaded content: in debug and staging builds.
     */
    public static boolean shouldClearCacheOnLoad() {
        return isDebug();
    }

    /** Returns this app's version code, or 0 if the package can't be read. */
    public static int getVersionCode(@NonNull Context context) {
        try {
            // Flags 0: only the version fields are needed, not components or signatures.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // From API 28 the long code is read, since versionCode is deprecated there; the cast
            // keeps its low 32 bits, which is the whole code whenever it fits in an int.
            return (int) (Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.warnWithCause(TAG, "Unable to read version code", e);
            return 0;
        }
    }

    /**
     * Returns the name and version of this app, e.g. "Wallpaper 1.2 (42)", as saved into the
     * presets it writes; only the name if the package can't be read.
     */
    @NonNull
    public static String getAppInfo(@NonNull Context context) {
        // The label is read before the try, so the name is still returned when the package lookup
        // fails.
        String name = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // getVersionCode looks the package up again, and when that lookup fails it gives 0, so
            // the text ends in "(0)".
            return name + " " + info.versionName + " (" + getVersionCode(context) + ")";
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.warnWithCause(TAG, "Unable to read app version", e);
            return name;
        }
    }

    /** Returns the folder of the disk cache of files read from presets and other apps. */
    @NonNull
    public static File getKFileCache(@NonNull Context context) {
        // Both caches are sub folders of the app's internal cache folder, which the system may
        // clear when storage runs low.
        return new File(context.getCacheDir(), "kfile");
    }

    /** Returns the folder of the generic disk cache. */
    @NonNull
    public static File getGenericCache(@NonNull Context context) {
        return new File(context.getCacheDir(), "generic");
    }

    /**
     * Returns the app's folder on external storage, or its internal files folder when external
     * storage is not available.
     */
    @NonNull
    public static File getExternalDir() {
        // This uses the context from setup, so it throws IllegalStateException before setup has
        // run.
        Context context = getApplicationContext();
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, for example when it
        // is not mounted, hence the fallback.
        return dir != null ? dir : context.getFilesDir();
    }

    /** Returns an intent that opens the editor on the given space, in a new task of this app. */
    @NonNull
    public static Intent getEditorIntent(@NonNull Context context, @NonNull SpaceId spaceId) {
        // setPackage keeps the intent inside this app, so only its own editor activity can answer;
        // NEW_TASK lets a non-activity context such as a service start it.
        return new Intent(ACTION_PRESET_EDITOR)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_SPACE_ID, spaceId.toString())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** Same as {@link #getEditorIntent(Context, SpaceId)}. */
    @NonNull
    public static Intent buildStartIntent(@NonNull Context context, @NonNull SpaceId spaceId) {
        return getEditorIntent(context, spaceId);
    }

    /**
     * Publishes the flags to everything that follows content updates (presets then redraw what
     * depends on them) and asks for a content update; the tag names the caller in the log.
     */
    public static void requestUpdate(@NonNull Context context, @NonNull String tag, @Nullable UpdateFlags flags) {
        // A null flags value is logged as "null" and passed on to publishContent as it is.
        AppLog.info(tag, "Requesting update: " + flags);
        ContentUpdater.getInstance().publishContent(flags);
        ContentUpdater.getInstance().requestUpdate(context);
    }

    /**
     * Shows a long toast with the message, on the main thread whatever thread calls. Nothing
     * happens for a null context or message.
     */
    public static void showToast(@Nullable Context context, @Nullable CharSequence message) {
        if (context == null || message == null) {
            return;
        }
        // The application context is captured, so a toast posted for later does not keep an
        // activity alive.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable show = () -> Toast.makeText(app, message, Toast.LENGTH_LONG).show();
        // A toast needs a looper thread; from any other thread it is posted to the main looper, so
        // it shows after this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    /** Shows a long toast with the string resource; nothing for a null context. */
    public static void showToast(@Nullable Context context, @StringRes int message) {
        if (context != null) {
            // getString throws Resources.NotFoundException for an id that is not a string
            // resource.
            showToast(context, context.getString(message));
        }
    }

    /** Logs the error and shows its message in a toast. */
    public static void showError(@Nullable Context context, @NonNull Throwable error) {
        // A throwable without a message gives "Error: null" in both the log and the toast.
        AppLog.warnWithCause(TAG, "Error: " + error.getLocalizedMessage(), error);
        showToast(context, "Error: " + error.getLocalizedMessage());
    }

    /** Shows the string resource as an error in a toast. */
    public static void showErrorRes(@Nullable Context context, @StringRes int message) {
        if (context != null) {
            String text = context.getString(message);
            AppLog.warn(TAG, "Error: " + text);
            showToast(context, text);
        }
    }

    /**
     * Logs an exception the app recovered from and records it as a non-fatal crash report; a
     * failure to record is ignored.
     */
    public static void reportException(@Nullable Context context, @NonNull Throwable error) {
        AppLog.warnWithCause(TAG, "Handled exception", error);
        // getInstance throws IllegalStateException when Firebase was not initialised in this
        // process; catching every exception keeps a report from raising a new error.
        try {
            FirebaseCrashlytics.getInstance().recordException(error);
        } catch (Exception ignored) {
        }
    }
}
