package org.lansaza.lib.brokers

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import org.lansaza.lib.UpdateFlags

/**
 * Base of every broker: a source of device data (battery, network, music...) shared by all
 * presets through the [BrokerManager] that created it.
 */
abstract class Broker(kServiceManager: BrokerManager?) {

    /** The manager owning this broker; a broker is never built without one. */
    protected val brokerManager: BrokerManager = requireNotNull(kServiceManager) { "Broker needs a BrokerManager" }

    /** The application context the broker reads its sources from. */
    val context: Context
        get() = brokerManager.context

    /** Publishes the given flags so that whatever depends on them is redrawn. */
    protected fun invalidate(flags: UpdateFlags) {
        brokerManager.invalidate(flags)
    }

    /** Returns true while the editor is running, where some brokers stay quiet. */
    protected fun isEditMode(): Boolean = brokerManager.isEditMode()

    /** Releases listeners and bindings; called when the manager is dropped. */
    open fun release() {}

    /** Called when the presets using the brokers are shown or hidden. */
    open fun onVisibilityChanged(isVisible: Boolean) {}

    /**
     * Adds the intent actions this broker listens to: [fgFilter] only while visible,
     * [bgFilter] always.
     */
    open fun configureFilters(fgFilter: IntentFilter, bgFilter: IntentFilter) {}

    /** Handles a received intent, adding to [updatedFlags] what it changes. */
    open fun onIntentReceived(updatedFlags: UpdateFlags, intent: Intent) {}
}
