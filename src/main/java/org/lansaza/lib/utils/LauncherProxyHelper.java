/*
 * Launches intents from outside an activity and works around the launcher's five-second start
 * delay. launchProxied either passes an explicit or main intent on as is, or wraps it in a
 * KProxyActivity intent. startWithResetCheck then reads a first-run flag from
 * LiveWallpaperSettings; while it is set, the start goes through ActivityManagerProxy so its
 * result code can be read. When that code signals the delay, clearLauncherFiveSecondRule deletes a
 * reset URI on the current launcher's content provider, and a success clears the flag.
 * getCurrentLauncherPackage is also used by AnalyticsTracker for its launcher property.
 */
package org.lansaza.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import org.apache.commons.lang3.StringUtils;
import org.lansaza.config.LiveWallpaperSettings;
import org.lansaza.lib.AppContext;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.KProxyActivity;
import org.lansaza.lib.extensions.ContextExtensionsKt;

import cf.R;

public class LauncherProxyHelper {

    private static final String KUSTOM_RESET_URI_FORMAT = "content://%s.kustomprovider/reset5secs";
    private static final String FIVESECS_RESET_URI_FORMAT = "content://%s.fivesecsprovider/reset5secs";

    private static final String TAG = AppLog.tagFor(LauncherProxyHelper.class);

    public static final String ACTION_LAUNCHER_PACKAGE = "com.actionlauncher.playstore";
    private static final String ACTION_LAUNCHER_RESET_URI = "content://com.actionlauncher.playstore.api/reset5secs";

    private static final String TESLA_LAUNCHER_PACKAGE = "com.teslacoilsw.launcher";
    private static final String TESLA_LAUNCHER_RESET_URI = "content://com.teslacoilsw.launcher.api/5secondrule";

    private static final String LIGHTNING_LAUNCHER_PACKAGE = "net.pierrox.lightning_launcher_extreme";
    private static final String LIGHTNING_LAUNCHER_RESET_URI = "content://net.pierrox.lightning_launcher_extreme.api/reset5secs";

    private static final String POWERPOINT_LAUNCHER_PACKAGE = "com.powerpoint45.launcher";
    private static final String POWERPOINT_LAUNCHER_RESET_URI = "content://com.powerpoint45.launcher.fivesecdelaycp/reset5secs";

    private static final String POWERPOINT_PRO_LAUNCHER_PACKAGE = "com.powerpoint45.launcherpro";
    private static final String POWERPOINT_PRO_LAUNCHER_RESET_URI = "content://com.powerpoint45.launcherpro.fivesecdelaycp/reset5secs";

    private static final String UNIVERSAL_LAUNCHER_PACKAGE = "com.universallauncher.universallauncher";
    private static final String UNIVERSAL_LAUNCHER_RESET_URI = "content://com.universallauncher.universallauncher/reset5secs";

    private static final String KISS_LAUNCHER_PACKAGE = "fr.neamar.kiss";
    private static final String KISS_LAUNCHER_RESET_URI = "content://fr.neamar.kiss/reset5secs";

    private static final String PROJEKT_LAUNCHER_PACKAGE = "projekt.launcher";
    private static final String PROJEKT_LAUNCHER_RESET_URI = "content://projekt.launcher.reset5secs/reset5secs";

    private static final String FLOWER_LAUNCHER_PACKAGE = "ginlemon.flower";

    private static final String LAWNCHAIR_LAUNCHER_PACKAGE = "ch.deletescape.lawnchair";

    /**
     * Mapping null to "unknown" lets callers call equals without a null check, and "unknown"
     * matches no launcher constant.
     */
    public static String getCurrentLauncherPackage(Context context) {
        String launcher = ContextExtensionsKt.getLauncherPackage(context);
        return launcher == null ? "unknown" : launcher;
    }

    /**
     * Matching here is exact, whereas clearLauncherFiveSecondRule matches the Lawnchair and Flower
     * packages by prefix. A package that only starts with one of those names is therefore reset
     * there but not reported as known here.
     */
    public static boolean isKnownLauncher(Context context) {
        String currentLauncher = getCurrentLauncherPackage(context);
        return currentLauncher.equals(ACTION_LAUNCHER_PACKAGE)
            || currentLauncher.equals(TESLA_LAUNCHER_PACKAGE)
            || currentLauncher.equals(LIGHTNING_LAUNCHER_PACKAGE)
            || currentLauncher.equals(POWERPOINT_LAUNCHER_PACKAGE)
            || currentLauncher.equals(POWERPOINT_PRO_LAUNCHER_PACKAGE)
            || currentLauncher.equals(UNIVERSAL_LAUNCHER_PACKAGE)
            || currentLauncher.equals(KISS_LAUNCHER_PACKAGE)
            || currentLauncher.equals(PROJEKT_LAUNCHER_PACKAGE)
            || currentLauncher.equals(LAWNCHAIR_LAUNCHER_PACKAGE)
            || currentLauncher.equals(FLOWER_LAUNCHER_PACKAGE)
            || currentLauncher.equals(PROJEKT_LAUNCHER_PACKAGE);
    }

    /**
     * The first matching branch wins. A delete count above zero counts as a successful reset, and
     * exceptions from the content resolver are not caught in this method.
     */
    public static boolean clearLauncherFiveSecondRule(Context context) {
        String currentLauncher = getCurrentLauncherPackage(context);
        // Check Tesla Launcher
        if (StringUtils.equals(currentLauncher, TESLA_LAUNCHER_PACKAGE)) {
            return context.getContentResolver().delete(Uri.parse(TESLA_LAUNCHER_RESET_URI), null, null) > 0;
        }
        // Check Action Launcher
        if (StringUtils.equals(currentLauncher, ACTION_LAUNCHER_PACKAGE)) {
            return context.getContentResolver().delete(Uri.parse(ACTION_LAUNCHER_RESET_URI), null, null) > 0;
        }
        // Check Lightning Launcher
        if (StringUtils.equals(currentLauncher, LIGHTNING_LAUNCHER_PACKAGE)) {
            return context.getContentResolver().delete(Uri.parse(LIGHTNING_LAUNCHER_RESET_URI), null, null) > 0;
        }
        // Check PowerPoint Launcher
        if (StringUtils.equals(currentLauncher, POWERPOINT_LAUNCHER_PACKAGE)) {
            return context.getContentResolver().delete(Uri.parse(POWERPOINT_LAUNCHER_RESET_URI), null, null) > 0;
        }
        // Check PowerPoint Pro Launcher
        if (StringUtils.equals(currentLauncher, POWERPOINT_PRO_LAUNCHER_PACKAGE)) {
            return context.getContentResolver().delete(Uri.parse(POWERPOINT_PRO_LAUNCHER_RESET_URI), null, null) > 0;
        }
        // Check Universal Launcher
        if (StringUtils.equals(currentLauncher, UNIVERSAL_LAUNCHER_PACKAGE)) {
            return context.getContentResolver().delete(Uri.parse(UNIVERSAL_LAUNCHER_RESET_URI), null, null) > 0;
        }
        // Check Kiss Launcher
        if (StringUtils.equals(currentLauncher, KISS_LAUNCHER_PACKAGE)) {
            return context.getContentResolver().delete(Uri.parse(KISS_LAUNCHER_RESET_URI), null, null) > 0;
        }
        // Check Projekt Launcher
        if (StringUtils.equals(currentLauncher, PROJEKT_LAUNCHER_PACKAGE)) {
            return context.getContentResolver().delete(Uri.parse(PROJEKT_LAUNCHER_RESET_URI), null, null) > 0;
        }
        // Launchers whose provider authority is built from their package name
        if (StringUtils.startsWith(currentLauncher, LAWNCHAIR_LAUNCHER_PACKAGE)) {
            return context.getContentResolver().delete(Uri.parse(String.format(FIVESECS_RESET_URI_FORMAT, currentLauncher)), null, null) > 0;
        }
        if (StringUtils.startsWith(currentLauncher, FLOWER_LAUNCHER_PACKAGE)) {
            return context.getContentResolver().delete(Uri.parse(String.format(KUSTOM_RESET_URI_FORMAT, currentLauncher)), null, null) > 0;
        }
        if (StringUtils.equals(currentLauncher, PROJEKT_LAUNCHER_PACKAGE)) {
            return context.getContentResolver().delete(Uri.parse(PROJEKT_LAUNCHER_RESET_URI), null, null) > 0;
        }

        // Reached for "unknown" and for every launcher without a reset provider.
        return false;
    }

    private static void startWithResetCheck(Context context, Intent intent) {
        intent.toUri(Intent.URI_INTENT_SCHEME);
        // A new-task flag is needed because the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The first-run flag works as a shared switch: while it is true, launches take the checked
        // path, and it is cleared once a reset is done.
        LiveWallpaperSettings settings = LiveWallpaperSettings.Companion.getInstance(context);

        // No reset pending, start directly
        if (!settings.getFirstRunFlag().get()) {
            context.startActivity(intent);
            return;
        }

        // Starting the launcher itself needs no reset
        String currentLauncher = ContextExtensionsKt.getLauncherPackage(context);
        if (currentLauncher != null &&
            (currentLauncher.equalsIgnoreCase(intent.getPackage()) ||
            (intent.getComponent() != null && currentLauncher.equalsIgnoreCase(intent.getComponent().getPackageName())))) {
            context.startActivity(intent);
            return;
        }

        // A new proxy is made on every launch, so the reflective lookups run again each time.
        ActivityManagerProxy amProxy = new ActivityManagerProxy();
        if (amProxy.isAvailable()) {
            // For any other result the proxy has already handled the start, so nothing else is
            // done. For 4, or 100 from Android O on, the intent is started again after the reset
            // attempt.
            int result = amProxy.startActivityViaManager(intent, context);
            // Handle 5 sec rule
            if (result == ActivityManagerProxy.START_RESULT_4
                || (AppContext.isApiAtLeast(Build.VERSION_CODES.O) && result == 100)) {
                // Try to clear the rule
                if (AppContext.getEnvType().requires5SecsResetOnLauncher()) {
                    // The flag is cleared only after a confirmed reset, so later launches skip the
                    // checked path; if the reset fails, the flag stays set and the check repeats.
                    if (clearLauncherFiveSecondRule(context)) {
                        settings.getFirstRunFlag().lazySet(false);
                    } else if (!settings.isHide5SecsEnabled()) {
                        // The launcher offers no way to reset the delay, tell the user
                        AppContext.showToast(context, R.string.touch_start_delay);
                    }
                }
                context.startActivity(intent);
            }
        } else {
            // Without the proxy no result can be read, so the reset is tried anyway and the flag
            // is cleared whatever the outcome.
            if (AppContext.getEnvType().requires5SecsResetOnLauncher()) {
                clearLauncherFiveSecondRule(context);
            }
            settings.getFirstRunFlag().lazySet(false);
            context.startActivity(intent);
        }
    }

    /**
     * The flags are added to the caller's own intent object.
     */
    public static void launchProxied(Context context, Intent targetIntent) {
        try {
            targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // Main and explicit intents start directly, others go through the proxy activity
            if (Intent.ACTION_MAIN.equals(targetIntent.getAction()) || targetIntent.getComponent() != null) {
                startWithResetCheck(context, targetIntent);
                return;
            }
            // The target travels as an intent-scheme URI string in an extra, and the wrapper
            // intent goes through the same reset check.
            Intent intent = new Intent(context, KProxyActivity.class);
            intent.putExtra("org.lansaza.lib.extra.INTENT_URI", targetIntent.toUri(Intent.URI_INTENT_SCHEME));
            startWithResetCheck(context, intent);
        } catch (Exception e) {
            // Any failure on either path, including one from the content resolver, is only logged,
            // and the launch is dropped.
            AppLog.warnWithCause(TAG,"Unable to launch proxy activity", e);
        }
    }

}
