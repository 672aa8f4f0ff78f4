package org.lansaza.lib.plugins

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import org.lansaza.config.AppConstants.BroadcastActions.SendVarActions
import org.lansaza.lib.brokers.BroadcastBroker
import org.lansaza.lib.brokers.BrokerManager
import org.lansaza.lib.brokers.BrokerType

/**
 * Receives the variables other apps (and flows' send actions) broadcast with
 * `org.lansaza.action.SEND_VAR`: one name and value, or names and values as parallel arrays, under
 * the sender's extension name; each is set in the core service, where `$br(ext, name)$` reads it.
 */
class SendVarReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (SendVarActions.actionSendVar != intent.action) return
        val extension = intent.getStringExtra(SendVarActions.actionExtName) ?: return
        val broker = BrokerManager.getInstance(context).getBroker(BrokerType.BROADCAST) as BroadcastBroker
        intent.getStringExtra(SendVarActions.actionVarName)?.let { name ->
            broker.setVariable(extension, name, intent.getStringExtra(SendVarActions.actionVarValue) ?: "")
        }
        val names = intent.getStringArrayExtra(SendVarActions.actionVarNameArray) ?: return
        val values = intent.getStringArrayExtra(SendVarActions.actionVarValueArray)
        names.forEachIndexed { i, name ->
            broker.setVariable(extension, name, values?.getOrNull(i) ?: "")
        }
    }
}
