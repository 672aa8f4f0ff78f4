/*
 * Implements the nc template function, which returns one connectivity value picked by a text mode
 * and read from the connectivity broker. Evaluation reads a lowercased mode and an optional
 * integer index that defaults to 0. Depending on the mode, the broker uses that index as a SIM
 * slot, an interface or an audio device. While the parser state is collecting, the call records
 * data, update and feature flags for the mode before it fetches the value, so one call both
 * declares what it depends on and produces the result. The init block registers the argument and
 * the documented examples, and the function reports the phone-state permission.
 */
package org.lansaza.lib.parser.functions

import android.annotation.SuppressLint
import android.os.Build
import resources.R
import java.util.EnumSet
import org.lansaza.lib.KContext
import org.lansaza.lib.UpdateFlags
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.brokers.CellState
import org.lansaza.lib.brokers.ConnectivityBroker
import org.lansaza.lib.brokers.WifiState
import org.lansaza.lib.extensions.asInt
import org.lansaza.lib.parser.ParserState
import org.lansaza.lib.permission.Permission

/**
 * Function to return Network info
 *
 * $nc(csig)$
 */
class NetworkFunction : DocumentedFunction("nc",
    R.string.function_network_title,
    R.string.function_network_desc,
    1,
    2
) {

    /**
     * Mode keys are compared with the lowercased first argument, and any mode not handled in
     * evaluate throws a FunctionException.
     */
    companion object {
        private const val AIRPLANE_KEY = "airplane"
        private const val SIM_COUNT_KEY = "simcount"
        private const val CARRIER_KEY = "carrier"
        private const val IF_IP_KEY = "ifip"
        private const val IF_NAME_KEY = "ifname"
        private const val LAC_KEY = "lac"
        private const val CID_KEY = "cid"
        private const val SIM_VOICE_KEY = "svoice"
        private const val SIM_DATA_KEY = "sdata"
        private const val CALL_SIGNAL_KEY = "csig"
        private const val CALL_SIGNAL_A_KEY = "csiga"
        private const val CALL_SIGNAL_D_KEY = "csigd"
        private const val OPERATOR_KEY = "operator"
        private const val CELL_KEY = "cell"
        private const val DATA_TYPE_KEY = "dtype"
        private const val DATA_TYPES_KEY = "dtypes"
        private const val SSID_KEY = "ssid"
        private const val WIFI_SIGNAL_KEY = "wsig"
        private const val WIFI_RSSI_KEY = "wrssi"
        private const val WIFI_SPEED_KEY = "wspeed"
        private const val WIFI_KEY = "wifi"
        private const val BT_KEY = "bt"
        private const val AUDIO_COUNT_KEY = "acount"
        private const val AUDIO_NAME_KEY = "aname"
        private const val AUDIO_ADDR_KEY = "aaddr"
        private const val AUDIO_BATT_KEY = "abatt"

        /**
         * Casts whatever broker is registered for CONNECTIVITY, so a broker of another type there
         * raises ClassCastException.
         */
        private fun findBroker(context: KContext): ConnectivityBroker = context.getBroker(BrokerType.CONNECTIVITY) as ConnectivityBroker
        /**
         * An empty operator name becomes a placeholder only in preview, so the editor shows
         * something. At runtime the empty string is returned unchanged.
         */
        private fun findSimOperator(context: KContext, index: Int): CharSequence = findBroker(context).getNetworkOperatorName(index).ifEmpty {
            if (context.isPreview())
                "NoOperator"
            else
                ""
        }
        /**
         * Follows the same preview-only placeholder rule as the operator name, here for an empty
         * SSID.
         */
        private fun findSsid(context: KContext): String = findBroker(context).wifiSsid.ifEmpty {
            if (context.isPreview())
                "noSSID"
            else
                ""
        }
    }

    init {
        // Declares only the mode text. The optional index is read later by nextIntOrDefault in
        // evaluate.
        addArgument(ArgType.TEXT, "text", R.string.function_network_arg_type, false)

        addFunctionExample(CALL_SIGNAL_KEY, R.string.function_network_example_csig)
        addFunctionExample(OPERATOR_KEY, R.string.function_network_example_operator)
        addFunctionExample(DATA_TYPE_KEY, R.string.function_network_example_dtype)
        addFunctionExample(DATA_TYPES_KEY, R.string.function_network_example_dtypes)
        addFunctionExample(SSID_KEY, R.string.function_network_example_ssid)
        addFunctionExample(WIFI_SIGNAL_KEY, R.string.function_network_example_wsig)
        addFunctionExample(CALL_SIGNAL_A_KEY, R.string.function_network_example_csiga)
        addFunctionExample(CALL_SIGNAL_D_KEY, R.string.function_network_example_csigd)
        addFunctionExample(WIFI_RSSI_KEY, R.string.function_network_example_wrssi)
        addFunctionExample(WIFI_SPEED_KEY, R.string.function_network_example_wspeed)
        addFunctionExample(BT_KEY, R.string.function_network_example_bt)
        addFunctionExample(AUDIO_COUNT_KEY, R.string.function_network_example_audiodev_count)
        // Audio device modes take a device index as the second argument, shown here as 0.
        addFunctionExample("$AUDIO_NAME_KEY, 0", R.string.function_network_example_audiodev_name)
        addFunctionExample("$AUDIO_ADDR_KEY, 0", R.string.function_network_example_audiodev_addr)
        addFunctionExample("$AUDIO_BATT_KEY, 0", R.string.function_network_example_audiodev_batt)

        addFunctionExample(AIRPLANE_KEY, R.string.function_network_example_airplane)
        addFunctionExample(SIM_COUNT_KEY, R.string.function_network_example_sim_count)

        addFunctionExample(IF_IP_KEY, R.string.function_network_example_if_ip)
        addFunctionExample(IF_NAME_KEY, R.string.function_network_example_if_name)
        addFunctionExample("$IF_IP_KEY, 1", R.string.function_network_example_if_ip_1)

        addFunctionExample(CID_KEY, R.string.function_network_example_cid)
        addFunctionExample(LAC_KEY, R.string.function_network_example_lac)
        addFunctionExample("$CARRIER_KEY, 0", R.string.function_network_example_sim_carrier)
        addFunctionExample("$CALL_SIGNAL_KEY, 1", R.string.function_network_example_csig_dual)
        val operatorDualStr = R.string.function_network_example_operator_dual
        addFunctionExample("$OPERATOR_KEY, 1", operatorDualStr)
        // Nested nc calls show that the default voice or data SIM index returned by svoice and
        // sdata can feed the index argument.
        addFunctionExample("$OPERATOR_KEY, nc($SIM_VOICE_KEY)", R.string.function_network_example_sim_voice_default)
        addFunctionExample("$OPERATOR_KEY, nc($SIM_DATA_KEY)", R.string.function_network_example_sim_data_default)
        addFunctionExample("$OPERATOR_KEY, 1", operatorDualStr)

        // The enum examples list all CellState and WifiState values for the cell and wifi modes.
        addEnumExample("\$nc($CELL_KEY)\$", R.string.function_network_example_cell, EnumSet.allOf(CellState::class.java))
        addEnumExample("\$nc($WIFI_KEY)\$", R.string.function_network_example_wifi, EnumSet.allOf(WifiState::class.java))
    }

    /**
     * The same permission is reported for every mode, whichever broker value it reads.
     */
    override fun getPermission(): Permission? {
        return Permission.PHONE_STATE
    }

    @SuppressLint("DefaultLocale")
    @Throws(DocumentedFunction.FunctionException::class)
    override fun evaluate(arguments: Iterator<Any>, c: ParserState): Any {

        // These two data flags are added on each collecting call before any argument is read, so
        // they stay recorded even if the mode later proves invalid.
        c.apply {
            if (isCollecting) {
                addDataFlags(1024L)
                addDataFlags(524288L)
            }
        }
        return try {
            // A missing mode becomes an empty string, which matches no key and ends in the
            // invalid-mode exception. Lowercasing makes matching case-insensitive, so CSIG selects
            // the csig branch.
            val mode = (nextSanitizedString(arguments) ?: "").lowercase()
            // The index defaults to 0, so nc(csig) and nc(csig, 0) read the same slot.
            val sim = nextIntOrDefault(arguments, 0)
            val broker = findBroker(c.kContext)

            // Mode-specific flags are added only while collecting. Modes not listed, such as
            // operator or dtype, add just the two data flags above.
            c.apply {
                if (isCollecting) {
                    when (mode) {
                        CALL_SIGNAL_KEY, WIFI_SIGNAL_KEY, CALL_SIGNAL_A_KEY, CALL_SIGNAL_D_KEY, WIFI_RSSI_KEY -> {
                            addDataFlags(512L)
                            addFeatureFlags(4096)
                        }
                        // AUDIO_ADDR_KEY and AUDIO_BATT_KEY read the same audio devices, so they
                        // add the same audio update and feature flags.
                        AUDIO_COUNT_KEY, AUDIO_NAME_KEY, AUDIO_ADDR_KEY, AUDIO_BATT_KEY, BT_KEY -> {
                            addUpdateFlags(UpdateFlags.FLAG_UPDATE_AUDIO_DEVICES)
                            addFeatureFlags(1048576)
                        }
                        SSID_KEY, CID_KEY, LAC_KEY, WIFI_KEY -> {
                            addUpdateFlags(UpdateFlags.FLAG_UPDATE_NETWORK)
                            addFeatureFlags(524288)
                        }
                    }
                }
            }
            // Each branch returns the broker value as it is, so the result type follows whatever
            // the broker gives for that mode.
            when (mode) {
                CARRIER_KEY -> broker.getSimOperatorName2(sim)
                OPERATOR_KEY -> findSimOperator(c.kContext, sim)
                SSID_KEY -> findSsid(c.kContext)
                // A null interface name or address turns into an empty string, so these modes
                // never return null.
                IF_NAME_KEY -> broker.getInterfaceName(sim) ?: ""
                IF_IP_KEY -> broker.getIpAddress(sim) ?: ""
                CID_KEY -> broker.getCid2(sim)
                LAC_KEY -> broker.getLac2(sim)
                CALL_SIGNAL_KEY -> broker.getPhoneSignalLevel(sim).callSignal
                CALL_SIGNAL_A_KEY -> broker.getPhoneSignalLevel(sim).callSignalA
                CALL_SIGNAL_D_KEY -> broker.getPhoneSignalLevel(sim).callSignalD
                SIM_VOICE_KEY -> broker.getDefaultSimIndex(true)
                SIM_DATA_KEY -> broker.getDefaultSimIndex(false)
                SIM_COUNT_KEY -> broker.simCount
                CELL_KEY -> broker.getCellState(sim)
                DATA_TYPE_KEY -> broker.getNetworkTypeName(sim)
                DATA_TYPES_KEY -> broker.getNetworkGeneration(sim)
                WIFI_KEY -> broker.wifiState
                WIFI_SIGNAL_KEY -> broker.wifiSignalLevel
                WIFI_RSSI_KEY -> broker.wifiRssi
                WIFI_SPEED_KEY -> broker.wifiLinkSpeed
                // Airplane mode is converted with asInt and then to text, unlike the other modes,
                // which pass the broker value through.
                AIRPLANE_KEY -> broker.isAirplaneModeEnabled.asInt().toString()
                BT_KEY -> broker.audioRouteType
                AUDIO_COUNT_KEY -> broker.audioDeviceCount
                AUDIO_NAME_KEY -> broker.getAudioDeviceName(sim)
                AUDIO_ADDR_KEY -> {
                    // Device addresses are read only on Android 9 (API 28) or later. Older
                    // releases get an empty string.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        broker.getDeviceAddress(sim)
                    } else {
                        ""
                    }
                }
                AUDIO_BATT_KEY -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        val address = broker.getDeviceAddress(sim)
                        // An empty address means there is no device to look up, so the battery
                        // query is skipped and an empty string is returned.
                        if (address.isEmpty()) { "" } else { broker.getBluetoothBatteryLevel(address) }
                    } else {
                        ""
                    }
                }
                else -> throw DocumentedFunction.FunctionException("Invalid network mode: $mode")
            }

        } catch (ignored: NoSuchElementException) {
            // A NoSuchElementException raised anywhere in the block, such as while reading
            // arguments, is reported as an argument-count error.
            throw DocumentedFunction.FunctionException("Invalid number of arguments")
        }

    }

    override fun getIconRes(): Int {
        return R.drawable.ic_function_nc
    }

}
