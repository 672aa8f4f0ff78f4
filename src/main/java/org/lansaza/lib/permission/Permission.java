/*
 * Defines the common shape of a runtime permission group and shared single instances of each
 * concrete group. Subclasses supply the permission strings, icon, texts, request code, help topic
 * and whether a Preset offers the group, and may exclude individual permissions through
 * shouldRequest. The base class turns those strings into a grant check through ContextCompat,
 * sends requests through ActivityCompat or a Fragment, and records each requested permission with
 * AppPermissions.markRequested. shouldShowRationale combines the system's rationale flag with
 * AppPermissions.shouldRequest to decide whether an explanation should come first.
 */
package org.lansaza.lib.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.mikepenz.iconics.typeface.IIcon;

import org.apache.commons.lang3.StringUtils;
import org.lansaza.config.AppPermissions;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.render.Preset;
import org.lansaza.lib.extensions.ContextExtensionsKt;

import cf.AppResources;

/**
 * Provides easy access to permission and helps handle them in a consistent way across the library
 */
public abstract class Permission {

    private static final String TAG = AppLog.tagFor(Permission.class);

    /**
     * Shared single instances; LOCATION and BACKGROUND_LOCATION are declared with their subclass
     * types, so callers can reach members those subclasses add without a cast.
     */
    public static final Permission STORAGE = new StoragePermission();
    public static final LocationPermission LOCATION = new LocationPermission();
    public static final BackgroundLocationPermission BACKGROUND_LOCATION = new BackgroundLocationPermission();
    public static final Permission CALL_PHONE = new CallPhonePermission();
    public static final Permission CALENDAR = new CalendarPermission();
    public static final Permission UNREAD_MAIL = new UnreadMailPermission();
    public static final Permission PHONE_STATE = new PhonePermission();
    public static final Permission BLUETOOTH = new BluetoothPermission();
    public static final Permission FINGERPRINT = new FingerprintPermission();
    public static final Permission USAGE_STATS = new UsageStatsPermission();
    public static final Permission RECORD_AUDIO = new RecordAudioPermission();

    protected Permission() {

    }

    /**
     * Builds an application-details settings intent whose data is a "package:" URI for this app,
     * then hands it to startActivitySafely.
     */
    public static void openAppSettings(@NonNull Context context) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        ContextExtensionsKt.startActivitySafely(context, intent);
    }

    /**
     * Return true if all the permissions related to this class have been granted
     *
     * @param context the context
     * @return true if all permissions have been granted
     */
    public boolean isAllGranted(@NonNull Context context) {
        // Stops at the first permission that is not granted; a group whose getPermissions array is
        // empty counts as fully granted.
        for (String permission : getPermissions()) {
            if (!isGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Return true if the permission has been granted
     *
     * @param context    the context
     * @param permission the permission id
     * @return true if the permission has been granted or does not need to be requested
     */
    protected boolean isGranted(@NonNull Context context, @NonNull String permission) {
        // A permission that a subclass excludes through shouldRequest counts as granted, so it can
        // never make isAllGranted return false.
        if (!shouldRequest(context, permission)) {
            return true;
        }
        if (ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    @NonNull
    public abstract String[] getPermissions();

    public abstract @DrawableRes int getIconRes();

    @Deprecated
    public abstract IIcon getIcon();

    /**
     * Produces "<permission_request text>: <rationale>", for example "Permission needed: Reads the
     * phone state" when those are the two strings.
     */
    public String getSummary(@NonNull Context context) {
        return String.format("%s: %s",
                context.getString(AppResources.StringResources.permission_request),
                getRationale(context));
    }

    public abstract String getRationale(@NonNull Context context);

    public abstract int getRequestCode();

    public abstract String getTitle(@NonNull Context context);

    /**
     * StringUtils.equals treats two nulls as equal, so a null argument matches only if
     * getPermissions holds a null entry; otherwise null gives false.
     */
    public final boolean containsPermission(@Nullable String permission) {
        for (String p : getPermissions()) {
            if (StringUtils.equals(permission, p)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True as soon as any string in the given array equals any of this group's permissions; a null
     * or empty array gives false.
     */
    public final boolean matchesAny(@Nullable String[] permissions) {
        if (permissions != null) {
            for (String permission : getPermissions()) {
                for (String p : permissions) {
                    if (StringUtils.equals(p, permission)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public abstract UpdateFlags getHelpTopic(@NonNull Context context);

    /**
     * Requests this permission from an activity
     *
     * @param activity the activity
     * @param code     request code
     */
    public final void requestFromActivity(@NonNull Activity activity, int code) {
        AppLog.infoFormatted(TAG, "Requesting permission: %s", this);
        // The system request goes out first; each permission is then recorded as requested through
        // AppPermissions.markRequested.
        ActivityCompat.requestPermissions(activity, getPermissions(), code);
        if (activity != null) {
            for (String permission : getPermissions()) {
                AppPermissions.markRequested(activity, permission);
            }
        }
    }

    /**
     * Requests this permission from a fragment
     *
     * @param fragment the fragment
     * @param code     request code
     */
    @Deprecated
    public final void requestFromFragment(@NonNull Fragment fragment, int code) {
        AppLog.infoFormatted(TAG, "Requesting permission: %s", StringUtils.join(getPermissions(), ", "));
        fragment.requestPermissions(getPermissions(), code);
        // Recording needs the hosting activity, so a fragment that is not attached still sends the
        // request but records nothing.
        if (fragment.getActivity() != null) {
            for (String permission : getPermissions()) {
                AppPermissions.markRequested(fragment.getActivity(), permission);
            }
        }
    }

    public abstract boolean isAvailable(@NonNull Preset preset);

    /**
     * Subclasses override this to return false for a permission that should not be asked for on
     * this device; isGranted then counts it as granted.
     */
    protected boolean shouldRequest(@NonNull Context context, @NonNull String permission) {
        return true;
    }

    /**
     * Returns false for a null activity and true as soon as the system reports a rationale for any
     * permission. Otherwise the result is true if AppPermissions.shouldRequest was true for at
     * least one permission; for two permissions with no system rationale where only the second
     * gives true, the result is true.
     */
    public final boolean shouldShowRationale(@Nullable Activity context) {
        if (context == null) {
            return false;
        }
        boolean firstRequest = false;
        for (String permission : getPermissions()) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
                return true;
            }
            // Accumulated with |= rather than returned at once, because a later permission may
            // still need a system rationale, which takes precedence.
            firstRequest |= AppPermissions.shouldRequest(context, permission);
        }
        return firstRequest;
    }

}
