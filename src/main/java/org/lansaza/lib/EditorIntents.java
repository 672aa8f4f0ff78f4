/*
 * Static helpers that build and launch intents and show feedback to the user. Editor discovery and
 * targeting share one custom action: queryKodeEditors lists the activities that accept it, and
 * createKodeEditorIntent pins an intent to one of the results. isUpdateRequired compares the
 * installed version code with a remotely configured minimum. The message helpers prefer a Snackbar
 * anchored in the activity and fall back to a toast.
 */
package org.lansaza.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import org.lansaza.config.BuildEnv;
import org.lansaza.config.variants.PresetVariant;
import org.lansaza.lib.remoteconfig.RemoteConfigHelper;
import org.lansaza.lib.utils.PackageUtils;

import java.util.List;

public class EditorIntents {

    private static final String TAG = AppLog.tagFor(EditorIntents.class);
    private final static String ACTION_EDIT_KODE = "org.lansaza.intent.action.EDIT_KODE";


    public static ResolveInfo[] queryKodeEditors(PackageManager pm) {
        Intent kodeEditIntent = new Intent(ACTION_EDIT_KODE);
        // Any failure from the package manager is logged and turned into an empty array, so
        // callers never receive null.
        try {
            List<ResolveInfo> activities = pm.queryIntentActivities(kodeEditIntent, 0);
            return activities.toArray(new ResolveInfo[0]);
        } catch (Exception e) {
            AppLog.warnWithCause(TAG, "Unable to list Kode Editors", e);
        }
        return new ResolveInfo[0];
    }

    public static Intent createKodeEditorIntent(ResolveInfo ri) {
        Intent kodeEditIntent = new Intent(ACTION_EDIT_KODE);
        // If any part of ri is missing, the intent stays implicit, carrying only the action, and
        // the system picks the handler at launch.
        if (ri != null && ri.activityInfo != null && ri.activityInfo.applicationInfo != null) {
            ComponentName cn = new ComponentName(ri.activityInfo.applicationInfo.packageName, ri.activityInfo.name);
            kodeEditIntent.setComponent(cn);
        }
        return kodeEditIntent;
    }

    public static boolean isUpdateRequired(@NonNull Context context) {
        int minRelease = RemoteConfigHelper.getMinRelease(BuildEnv.getDefaultVariant().getFileExtension());
        // A minimum of zero or less means none is configured, so no update is required. Release
        // 120 against minimum 130 gives true; equal values give false.
        if (minRelease > 0) {
            int release = PackageUtils.getVersionCode(context, context.getPackageName(), true);
            AppLog.infoFormatted(TAG, "Release is %d, but min %d", release, minRelease);
            return release < minRelease;
        }
        return false;
    }

    private static void showSnackbar(View parent, String message) {
        Snackbar.make(parent, message, Snackbar.LENGTH_SHORT).show();
    }

    public static void openUrl(Context context, String url) {
        startActivitySafely(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void openUnreadInfo(Context context) {
        openUrl(context, "https://app.example/unread/info");
    }

    /**
     * Only ActivityNotFoundException is caught and reported; other exceptions from startActivity
     * reach the caller.
     */
    private static void startActivitySafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppLog.errorWithCause(TAG, "Unable to start activity", e);
            AppContext.showError(context, e);
        }
    }

    public static void showMessage(Activity activity, int message) {
        // A null activity is ignored; the resource id is resolved to text before delegating.
        if (activity != null) {
            showMessage(activity, activity.getString(message));
        }
    }

    public static void showMessage(@NonNull Activity activity, String message) {
        View view = activity.findViewById(R.id.snackbar);
        if (view != null) {
            // runOnUiThread runs the action at once when already on the UI thread, so only then
            // can an exception from Snackbar.make land in this catch and switch to the toast.
            try {
                activity.runOnUiThread(() -> showSnackbar(view, message));
            } catch (Exception e) {
                AppLog.warn(TAG, "Unable to create snakbar: " + e.getMessage());
                AppContext.showToast(activity, message);
            }
        } else {
            AppContext.showToast(activity, message);
        }
    }

    public static void showError(Activity activity, Throwable error) {
        // The error is logged even when activity is null; only the on-screen message needs an
        // activity.
        AppLog.warnWithCause(TAG, "Error: " + error.getLocalizedMessage(), error);
        if (activity != null) {
            showMessage(activity, "Error: " + error.getLocalizedMessage());
        }
    }

    public static void startAppLoader(@NonNull Activity activity, PresetVariant variant, Integer requestCode) {
        Intent i = new Intent("org.lansaza.APP_LOADER");
        // setPackage limits resolution to this app's own package, and the extra passes the
        // variant's preset file extension to the loader.
        i.setPackage(activity.getPackageName());
        i.putExtra("kustom.loader.extra.PRESET_EXTENSION", variant.getFileExtension());
        activity.startActivityForResult(i, requestCode);
    }

    public static void startAppLoader(@NonNull Fragment fragment, PresetVariant variant, Integer requestCode) {
        Intent i = new Intent("org.lansaza.APP_LOADER");
        i.setPackage(fragment.getActivity().getPackageName());
        i.putExtra("kustom.loader.extra.PRESET_EXTENSION", variant.getFileExtension());
        // Launched through the fragment, so the result is delivered to the fragment's own
        // onActivityResult.
        fragment.startActivityForResult(i, requestCode);
    }

}
