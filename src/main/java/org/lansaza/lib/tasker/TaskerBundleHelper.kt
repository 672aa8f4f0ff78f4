/*
 * Builds and checks the extras bundles passed between this app and Tasker. The create functions
 * stamp the app's version code next to either a preset name and widget id or a variable name and
 * value. The matching isValid functions accept a received bundle only if those keys are present
 * with the right types. All members live in the companion object, and the class cannot be
 * instantiated. A bundle holding the preset key is never accepted as a variable bundle, so a
 * bundle cannot pass both checks.
 */
package org.lansaza.lib.tasker

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

class TaskerBundleHelper private constructor() {

    /**
     * Runs after the private constructor, so even a reflective construction attempt ends in this
     * exception.
     */
    init {
        throw UnsupportedOperationException("This class is non-instantiable")
    }

    companion object BundleFactory {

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
        private const val EXTRA_VERSION_CODE_KEY = "org.lansaza.tasker.extra.INT_VERSION_CODE"

        /**
         * Replace keys
         *
         * @see .EXTRA_VAR_NAME
         * @see .EXTRA_VAR_VALUE
         */
        private const val EXTRA_REPLACE_KEYS = "net.dinglisch.android.tasker.extras.VARIABLE_REPLACE_KEYS"

        /**
         * Resolves to "TaskerBundleHelper" and tags every error logged by the validators.
         */
        private val TAG = TaskerBundleHelper::class.java.simpleName

        /**
         * Reads the installed versionCode of this app's own package, falling back to 0 when no
         * package info comes back.
         */
        private fun getVersionCode(context: Context): Int {
            val manager = context.packageManager
            val info = manager.getPackageInfo(
                    context.packageName, 0)
            return info?.versionCode ?: 0
        }

        /**
         * Creates a preset bundle
         */
        fun createPresetBundle(context: Context, preset: String, widgetId: Int): Bundle {
            val result = Bundle()
            // Both validators reject a bundle without this int, so every created bundle carries
            // it.
            result.putInt(TaskerBundleHelper.EXTRA_VERSION_CODE_KEY, getVersionCode(context))
            // The preset string is stored as given; an empty name is only caught later by
            // isValidPresetBundle.
            result.putString(TaskerBundleHelper.EXTRA_PRESET, preset)
            result.putInt(TaskerBundleHelper.EXTRA_WIDGET_ID, widgetId)
            return result
        }

        /**
         * Creates a variable bundle
         */
        fun createVariableBundle(context: Context, name: String, value: String): Bundle {
            val result = Bundle()
            result.putInt(TaskerBundleHelper.EXTRA_VERSION_CODE_KEY, getVersionCode(context))
            result.putString(TaskerBundleHelper.EXTRA_VAR_NAME, name)
            result.putString(TaskerBundleHelper.EXTRA_VAR_VALUE, value)

            // Tasker reads this space separated list of keys, here "org.lansaza.tasker.VAR_NAME
            // org.lansaza.tasker.VAR_VALUE", and replaces its variables inside those extras.
            result.putString(TaskerBundleHelper.EXTRA_REPLACE_KEYS,
                    String.format("%s %s",
                            TaskerBundleHelper.EXTRA_VAR_NAME,
                            TaskerBundleHelper.EXTRA_VAR_VALUE))
            return result
        }

        /**
         * Checks if the bundle is a valid Preset bundle
         */
        fun isValidPresetBundle(bundle: Bundle?): Boolean {
            // A null bundle is rejected without logging, unlike the missing-key cases below.
            if (bundle == null) {
                return false
            }

            if (!bundle.containsKey(TaskerBundleHelper.EXTRA_PRESET)) {
                Log.e(TAG, String.format("bundle must contain extra %s", TaskerBundleHelper.EXTRA_PRESET))
                return false
            }

            if (!bundle.containsKey(TaskerBundleHelper.EXTRA_WIDGET_ID)) {
                Log.e(TAG, String.format("bundle must contain extra %s", TaskerBundleHelper.EXTRA_WIDGET_ID))
                return false
            }

            if (!bundle.containsKey(TaskerBundleHelper.EXTRA_VERSION_CODE_KEY)) {
                Log.e(TAG, String.format("bundle must contain %s", TaskerBundleHelper.EXTRA_VERSION_CODE_KEY))
                return false
            }

            // Also rejects a key present with a null value, or with a non-String value, since
            // getString then yields null.
            if (TextUtils.isEmpty(bundle.getString(TaskerBundleHelper.EXTRA_PRESET))) { //bundle must contain a non-empty preset name
                Log.e(TAG, "bundle extra appears to be null or empty.")
                return false
            }

            // Reading the int with two different defaults exposes a wrong type: an int 42 gives 42
            // both times, while a String stored under the key makes getInt return the defaults 0
            // and 1, which differ.
            if (bundle.getInt(TaskerBundleHelper.EXTRA_VERSION_CODE_KEY, 0) != bundle.getInt(TaskerBundleHelper.EXTRA_VERSION_CODE_KEY, 1)) {
                Log.e(TAG, String.format("bundle extra %s appears to be the wrong type. It must be an int", TaskerBundleHelper.EXTRA_VERSION_CODE_KEY))
                return false
            }

            return true
        }

        /**
         * Checks if the bundle is a valid Variable bundle
         */
        fun isValidVariableBundle(bundle: Bundle?): Boolean {
            if (bundle == null) {
                return false
            }

            // A preset key rules the bundle out silently, so a preset bundle cannot pass as a
            // variable bundle.
            if (bundle.containsKey(TaskerBundleHelper.EXTRA_PRESET)) {
                return false
            }

            // Name and value are checked by key only; null or empty strings pass, and the
            // replace-keys extra is not required.
            if (!bundle.containsKey(TaskerBundleHelper.EXTRA_VAR_NAME)) {
                Log.e(TAG, String.format("bundle must contain extra %s", TaskerBundleHelper.EXTRA_VAR_NAME))
                return false
            }

            if (!bundle.containsKey(TaskerBundleHelper.EXTRA_VAR_VALUE)) {
                Log.e(TAG, String.format("bundle must contain extra %s", TaskerBundleHelper.EXTRA_VAR_VALUE))
                return false
            }

            if (!bundle.containsKey(TaskerBundleHelper.EXTRA_VERSION_CODE_KEY)) {
                Log.e(TAG, String.format("bundle must contain %s", TaskerBundleHelper.EXTRA_VERSION_CODE_KEY))
                return false
            }

            // Same two-default type check as in isValidPresetBundle.
            if (bundle.getInt(TaskerBundleHelper.EXTRA_VERSION_CODE_KEY, 0) != bundle.getInt(TaskerBundleHelper.EXTRA_VERSION_CODE_KEY, 1)) {
                Log.e(TAG, String.format("bundle extra %s appears to be the wrong type. It must be an int", TaskerBundleHelper.EXTRA_VERSION_CODE_KEY))
                return false
            }

            return true
        }
    }
}
