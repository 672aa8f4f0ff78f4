/*
 * Reports app usage to Firebase Analytics through one lazily created instance. On creation, the
 * tracker stores the current weather source, location mode, widget size mode and launcher package
 * as user properties. Each log method sends one named event, with the same string used as both
 * item id and item name. The has_pro and purchase_state properties are set only when their setters
 * are called.
 */
package org.lansaza.lib.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.lansaza.config.WeatherSettings;
import org.lansaza.config.WidgetSettings;
import org.lansaza.lib.ContentLoader;
import org.lansaza.lib.KFile;
import org.lansaza.lib.AppLog;

public class AnalyticsTracker {

    private static final String TAG = AppLog.tagFor(AnalyticsTracker.class);

    private final FirebaseAnalytics analytics;

    /**
     * Created by the first getInstance call; later calls return it and ignore the context they
     * pass.
     */
    private static AnalyticsTracker instance;

    private AnalyticsTracker(@NonNull Context context) {
        // Only the application context is handed to Firebase, not the caller's context.
        analytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
        // User properties are read only here, on first creation; call setUserProperties again
        // after the settings change to refresh them.
        setUserProperties(context);
    }

    public static AnalyticsTracker getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker(context);
        }
        return instance;
    }

    /**
     * Null or empty names are dropped without logging an event.
     */
    public void logDrawerClick(String drawer) {
        if (!TextUtils.isEmpty(drawer)) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, drawer);
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, drawer);
            analytics.logEvent("click_drawer", params);
        }
    }

    /**
     * Null or empty groups are dropped, as in logDrawerClick.
     */
    public void logFunctionSelect(String funcGroup) {
        if (!TextUtils.isEmpty(funcGroup)) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, funcGroup);
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, funcGroup);
            analytics.logEvent("select_function", params);
        }
    }

    /**
     * Presets whose authority counts as sdcard are not logged; the others send the authority as
     * group id and the base name as item id and name.
     */
    public void logPresetLoad(String category, KFile file) {
        if (!KFile.isSdcardAuthority(file.getAuthority())) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
            params.putString(FirebaseAnalytics.Param.GROUP_ID, file.getAuthority());
            params.putString(FirebaseAnalytics.Param.ITEM_ID, file.getBaseName());
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, file.getBaseName());
            analytics.logEvent("load_preset", params);
        }
    }

    /**
     * Unlike the other log methods, this one has no empty check, so it also sends an event for an
     * empty or null tab.
     */
    public void logLoadTab(String tab) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, tab);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, tab);
        analytics.logEvent("select_load_tab", params);
    }

    /**
     * The launcher property becomes "unknown" when no launcher package can be found, as
     * getCurrentLauncherPackage returns.
     */
    public void setUserProperties(Context context) {
        analytics.setUserProperty("config_weather", WeatherSettings.Companion.getInstance(context).getSourceName());
        analytics.setUserProperty("config_location_mode",
            ContentLoader.getInstance(context).getLocationMode(true).toString());
        analytics.setUserProperty("config_widget_size_mode",
            WidgetSettings.Companion.getInstance(context).getSizeMode().toString());
        analytics.setUserProperty("user_launcher",
            LauncherProxyHelper.getCurrentLauncherPackage(context));
    }

    /**
     * The value is stored exactly as given, as a string property.
     */
    public void setHasPro(String hasPro) {
        analytics.setUserProperty("has_pro", hasPro);
    }

    public void setPurchaseState(String state) {
        analytics.setUserProperty("purchase_state", state);
    }

}
