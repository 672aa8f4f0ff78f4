package org.lansaza.lib.brokers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import java.util.EnumMap
import org.lansaza.lib.AppLog
import org.lansaza.lib.ContentUpdater
import org.lansaza.lib.UpdateFlags

/**
 * Holds one broker of each [BrokerType] for the whole app, builds them on first use, forwards
 * visibility changes and the intents they listen to, and publishes the flags they invalidate.
 */
class BrokerManager private constructor(context: Context) {

    /** The application context shared by all brokers. */
    val context: Context = context.applicationContext ?: context

    private val brokers = EnumMap<BrokerType, Broker>(BrokerType::class.java)
    private var visible = false
    private var editMode = false
    private var fgRegistered = false
    private var bgRegistered = false

    /** Receives the actions of the brokers' filters and lets each broker add its flags. */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val flags = UpdateFlags()
            for (broker in synchronized(brokers) { brokers.values.toList() }) {
                try {
                    broker.onIntentReceived(flags, intent)
                } catch (e: Exception) {
                    AppLog.warnWithCause(TAG, "Broker failed on ${intent.action}", e)
                }
            }
            if (!flags.isEmpty) {
                invalidate(flags)
            }
        }
    }
    private val fgReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = receiver.onReceive(context, intent)
    }

    /**
     * Returns the broker of the given type, building it on first use.
     */
    fun getBroker(type: BrokerType?): Broker {
        val key = requireNotNull(type) { "Broker type is null" }
        synchronized(brokers) {
            brokers[key]?.let { return it }
            val broker = key.factory(this)
            brokers[key] = broker
            registerReceivers()
            if (visible) broker.onVisibilityChanged(true)
            return broker
        }
    }

    /** Publishes [flags] to everything that redraws on content updates. */
    fun invalidate(flags: UpdateFlags) {
        ContentUpdater.getInstance().publishContent(flags)
    }

    /** Returns true while the editor is running. */
    fun isEditMode(): Boolean = editMode

    /** Sets whether the editor is running. */
    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
    }

    /**
     * Tells every broker built so far that presets are shown or hidden; the foreground intents
     * are only listened to while visible.
     */
    fun setVisible(visible: Boolean) {
        val list = synchronized(brokers) {
            this.visible = visible
            registerReceivers()
            brokers.values.toList()
        }
        for (broker in list) broker.onVisibilityChanged(visible)
    }

    /** (Re)registers both receivers with the actions every broker asks for. */
    private fun registerReceivers() {
        val fg = IntentFilter()
        val bg = IntentFilter()
        for (broker in brokers.values) broker.configureFilters(fg, bg)
        unregister()
        if (bg.countActions() > 0) {
            ContextCompat.registerReceiver(context, receiver, bg, ContextCompat.RECEIVER_EXPORTED)
            bgRegistered = true
        }
        if (visible && fg.countActions() > 0) {
            ContextCompat.registerReceiver(context, fgReceiver, fg, ContextCompat.RECEIVER_EXPORTED)
            fgRegistered = true
        }
    }

    private fun unregister() {
        try {
            if (bgRegistered) context.unregisterReceiver(receiver)
            if (fgRegistered) context.unregisterReceiver(fgReceiver)
        } catch (e: IllegalArgumentException) {
            AppLog.warn(TAG, "Receiver was not registered")
        }
        bgRegistered = false
        fgRegistered = false
    }

    companion object {
        private val TAG = AppLog.tagFor(BrokerManager::class.java)

        @Volatile
        private var instance: BrokerManager? = null

        /** Returns the app's broker manager, created on first call. */
        @JvmStatic
        fun getInstance(context: Context): BrokerManager =
            instance ?: synchronized(this) {
                instance ?: BrokerManager(context).also { instance = it }
            }

        /** Same as [getInstance]. */
        @JvmStatic
        fun get(context: Context): BrokerManager = getInstance(context)
    }
}
