/*
 * Folds WifiManager's integer radio state and a separate connected flag into one enum value.
 */
package org.lansaza.lib.brokers

import android.net.wifi.WifiManager

/**
 * Wifi radio state as read from WifiManager, with CONNECTED when a network is joined.
 */
enum class WifiState {
    DISABLED,
    DISABLING,
    ENABLING,
    ENABLED,
    CONNECTED,
    UNKNOWN;

    companion object {
        /** Maps a WifiManager.WIFI_STATE_* value; [connected] turns ENABLED into CONNECTED. */
        @JvmStatic
        fun fromWifiManager(state: Int, connected: Boolean): WifiState = when (state) {
            WifiManager.WIFI_STATE_DISABLED -> DISABLED
            WifiManager.WIFI_STATE_DISABLING -> DISABLING
            WifiManager.WIFI_STATE_ENABLING -> ENABLING
            // connected matters only in the enabled state; a disabled radio stays DISABLED even if
            // connected is true, and unlisted codes give UNKNOWN.
            WifiManager.WIFI_STATE_ENABLED -> if (connected) CONNECTED else ENABLED
            else -> UNKNOWN
        }
    }
}
