package org.lansaza.lib.brokers

import android.telephony.TelephonyManager

/**
 * Mobile data state of a SIM, as read from TelephonyManager; OFF when there is no usable SIM
 * or airplane mode is on, ROAMING when connected on a roaming network.
 */
enum class CellState {
    OFF,
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    SUSPENDED,
    ROAMING;

    companion object {
        /** Maps a TelephonyManager.DATA_* state; [roaming] turns CONNECTED into ROAMING. */
        @JvmStatic
        fun fromDataState(state: Int, roaming: Boolean): CellState = when (state) {
            TelephonyManager.DATA_DISCONNECTED -> DISCONNECTED
            TelephonyManager.DATA_CONNECTING -> CONNECTING
            TelephonyManager.DATA_CONNECTED -> if (roaming) ROAMING else CONNECTED
            TelephonyManager.DATA_SUSPENDED -> SUSPENDED
            else -> OFF
        }
    }
}
