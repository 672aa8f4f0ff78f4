/*
 * Static toggles for Wi-Fi and Bluetooth; each reads the current state and asks for its opposite.
 * Wi-Fi needs a Context, either for its system service or, on newer versions, to start an
 * activity. Bluetooth uses the process-wide default adapter and needs no Context.
 */
package org.lansaza.lib.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;

import org.lansaza.lib.AppLog;

/**
 * Switches the radios a touch action can toggle (Wi-Fi, Bluetooth).
 */
public final class ServiceManager {

    private static final String TAG = AppLog.tagFor(ServiceManager.class);

    private ServiceManager() {
    }

    /**
     * Turns Wi-Fi off when on and on when off. From Android 10 apps may not switch it, so the
     * system Wi-Fi panel is opened instead for the user to do it.
     */
    @SuppressLint("MissingPermission")
    @SuppressWarnings("deprecation")
    public static void toggleWifi(@NonNull Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent panel = new Intent(Settings.Panel.ACTION_WIFI);
            // The context may not be an Activity, and starting an activity from any other context
            // without this flag throws.
            panel.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(panel);
            return;
        }
        // Taking the service from the application context keeps the manager from holding a
        // shorter-lived context such as an activity.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) {
            wifi.setWifiEnabled(!wifi.isWifiEnabled());
        }
    }

    /**
     * Turns Bluetooth off when on and on when off; nothing happens on a device without Bluetooth
     * or when the permission is missing (logged).
     */
    @SuppressLint("MissingPermission")
    @SuppressWarnings("deprecation")
    public static void toggleBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        try {
            if (adapter.isEnabled()) {
                // enable and disable only start the change; the adapter reaches its new state
                // later, asynchronously.
                adapter.disable();
            } else {
                adapter.enable();
            }
        } catch (SecurityException e) {
            AppLog.warnWithCause(TAG, "Bluetooth toggle not allowed", e);
        }
    }
}
