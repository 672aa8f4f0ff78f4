/*
 * Handles the Locale plugin fire broadcast by reading its setting bundle and either setting a
 * Tasker variable through the broadcast broker or loading a preset file for a widget, depending on
 * which bundle shape TaskerExtras accepts.
 */
package org.lansaza.lib.tasker

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import org.lansaza.lib.KFile
import org.lansaza.lib.brokers.BroadcastBroker
import org.lansaza.lib.brokers.BrokerManager
import org.lansaza.lib.brokers.BrokerType

class FireReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Any other action returns at once without touching the bundle.
        if (com.twofortyfouram.locale.api.Intent.ACTION_FIRE_SETTING != intent.action) {
            return
        }

        val bundle = intent.getBundleExtra(com.twofortyfouram.locale.api.Intent.EXTRA_BUNDLE)
        if (TaskerExtras.isValidVariableBundle(bundle)) {
            val name = bundle?.getString(TaskerExtras.EXTRA_VAR_NAME) ?: ""
            // A null value becomes an empty string; any other type is turned into text with
            // toString.
            val value = (bundle?.get(TaskerExtras.EXTRA_VAR_VALUE) ?: "").toString()
            val broker = BrokerManager.getInstance(context).getBroker(BrokerType.BROADCAST) as BroadcastBroker
            broker.setVariable("tasker", name, value)
        } else if (TaskerExtras.isValidPresetBundle(bundle)) {
            val widgetId = bundle?.getInt(TaskerExtras.EXTRA_WIDGET_ID, -1) ?: -1
            val presetFile = bundle?.getString(TaskerExtras.EXTRA_PRESET) ?: ""
            if (KFile.isValidPresetName(presetFile)) {
                PresetLoadTask(context, widgetId)
                        .execute(KFile.Builder(presetFile).build())
            }
        }
    }

}
