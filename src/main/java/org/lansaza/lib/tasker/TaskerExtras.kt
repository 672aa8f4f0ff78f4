/*
 * Defines the extra keys for Tasker plugin bundles, creates preset and variable bundles stamped
 * with the app's version code, and validates received bundles. FireReceiver uses the two
 * validators to pick which action to run. Every key string matches the one in TaskerBundleHelper,
 * so bundles built by either pass the other's checks. The functions are @JvmStatic, so Java
 * callers reach them on the class directly, and errors go through AppLog under this object's log
 * tag.
 */
package org.lansaza.lib.tasker

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import org.lansaza.lib.AppContext
import org.lansaza.lib.AppLog
import org.lansaza.lib.extensions.logTag

object TaskerExtras {

    /**
     * Variable name key
     */
    const val EXTRA_VAR_NAME = "org.lansaza.tasker.VAR_NAME"

    /**
     * Variable value key
     */
    const val EXTRA_VAR_VALUE = "org.lansaza.tasker.VAR_VALUE"

    /**
     * Preset (kfile) type
     */
    const val EXTRA_PRESET = "org.lansaza.tasker.PRESET"

    /**
     * Widget id type
     */
    const val EXTRA_WIDGET_ID = "org.lansaza.tasker.WIDGET_ID"

    /**
     * Bundle's version key, holding the versionCode that the bundle was created with.
     */
    const val EXTRA_VERSION_CODE = "org.lansaza.tasker.extra.INT_VERSION_CODE"

    /**
     * Replace keys
     *
     * @see #EXTRA_VAR_NAME
     * @see #EXTRA_VAR_VALUE
     */
    const val EXTRA_VARIABLE_REPLACE_KEYS = "net.dinglisch.android.tasker.extras.VARIABLE_REPLACE_KEYS"

    /**
     * Creates a preset bundle
     */
    @JvmStatic
    fun createPresetBundle(context: Context, preset: String?, widgetId: Int): Bundle {
        val result = Bundle()
        // Without this int both validators below reject the bundle.
        result.putInt(TaskerExtras.EXTRA_VERSION_CODE, AppContext.getVersionCode(context))
        // A null preset still stores the key, so containsKey succeeds, but the emptiness check in
        // isValidPresetBundle then rejects it.
        result.putString(TaskerExtras.EXTRA_PRESET, preset)
        // No range is enforced; any int, negative included, is written and later accepted.
        result.putInt(TaskerExtras.EXTRA_WIDGET_ID, widgetId)
        return result
    }

    /**
     * Creates a variable bundle
     */
    @JvmStatic
    fun createVariableBundle(context: Context, name: String?, value: String?): Bundle {
        val result = Bundle()
        result.putInt(TaskerExtras.EXTRA_VERSION_CODE, AppContext.getVersionCode(context))
        // A null name or value is stored as a present key with a null value; isValidVariableBundle
        // accepts it, and FireReceiver reads it as an empty string.
        result.putString(TaskerExtras.EXTRA_VAR_NAME, name)
        result.putString(TaskerExtras.EXTRA_VAR_VALUE, value)

        // The name and value keys are listed space separated, giving "org.lansaza.tasker.VAR_NAME
        // org.lansaza.tasker.VAR_VALUE", so Tasker substitutes its variables in both before firing.
        result.putString(TaskerExtras.EXTRA_VARIABLE_REPLACE_KEYS,
                String.format("%s %s",
                        TaskerExtras.EXTRA_VAR_NAME,
                        TaskerExtras.EXTRA_VAR_VALUE))
        return result
    }

    /**
     * Checks if the bundle is a valid Preset bundle
     */
    @JvmStatic
    fun isValidPresetBundle(bundle: Bundle?): Boolean {
        // A null bundle fails without a log entry.
        if (bundle == null) {
            return false
        }

        if (!bundle.containsKey(EXTRA_PRESET)) {
            AppLog.error(logTag(), String.format("bundle must contain extra %s", EXTRA_PRESET))
            return false
        }

        if (!bundle.containsKey(EXTRA_WIDGET_ID)) {
            AppLog.error(logTag(), String.format("bundle must contain extra %s", EXTRA_WIDGET_ID))
            return false
        }

        if (!bundle.containsKey(EXTRA_VERSION_CODE)) {
            AppLog.error(logTag(), String.format("bundle must contain %s", EXTRA_VERSION_CODE))
            return false
        }

        // A key stored with a null or non-String value also fails here, because getString yields
        // null for both.
        if (TextUtils.isEmpty(bundle.getString(EXTRA_PRESET))) { //bundle must contain a non-empty preset name
            AppLog.error(logTag(), "bundle extra appears to be null or empty.")
            return false
        }

        // Example: an int 12 reads back as 12 with either default, but a String under this key
        // makes getInt return the defaults 0 and 1, so the mismatch marks the wrong type.
        if (bundle.getInt(EXTRA_VERSION_CODE, 0) != bundle.getInt(EXTRA_VERSION_CODE, 1)) {
            AppLog.error(logTag(), String.format("bundle extra %s appears to be the wrong type. It must be an int", EXTRA_VERSION_CODE))
            return false
        }

        return true
    }

    /**
     * Checks if the bundle is a valid Variable bundle
     */
    @JvmStatic
    fun isValidVariableBundle(bundle: Bundle?): Boolean {
        if (bundle == null) {
            return false
        }

        // FireReceiver checks this shape first, so rejecting any bundle that holds a preset key
        // sends preset bundles on to the preset branch.
        if (bundle.containsKey(EXTRA_PRESET)) {
            return false
        }

        if (!bundle.containsKey(EXTRA_VAR_NAME)) {
            AppLog.error(logTag(), String.format("bundle must contain extra %s", EXTRA_VAR_NAME))
            return false
        }

        if (!bundle.containsKey(EXTRA_VAR_VALUE)) {
            AppLog.error(logTag(), String.format("bundle must contain extra %s", EXTRA_VAR_VALUE))
            return false
        }

        if (!bundle.containsKey(EXTRA_VERSION_CODE)) {
            AppLog.error(logTag(), String.format("bundle must contain %s", EXTRA_VERSION_CODE))
            return false
        }

        // The same two-default read confirms the version code is an int.
        if (bundle.getInt(EXTRA_VERSION_CODE, 0) != bundle.getInt(EXTRA_VERSION_CODE, 1)) {
            AppLog.error(logTag(), String.format("bundle extra %s appears to be the wrong type. It must be an int", EXTRA_VERSION_CODE))
            return false
        }

        return true
    }

}
