package org.lansaza.lib.presetmanager

import android.content.Context
import org.joda.time.DateTime
import org.lansaza.lib.KContext
import org.lansaza.lib.brokers.Broker
import org.lansaza.lib.brokers.BrokerManager
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.brokers.LocationBroker
import org.lansaza.lib.location.LocationData
import org.lansaza.lib.render.GlobalsContext

/**
 * Context for preset computations outside the live editor; time is pinned until setDateTime
 * changes it and globals are never available.
 */
abstract class BaseKContext(context: Context) : KContext {
    /**
     * Defaults to construction time, so "now" does not advance on its own.
     */
    private var dateTime: DateTime = DateTime()
    override fun getLocation(): LocationData =
        (getBroker(BrokerType.LOCATION) as LocationBroker).getLocationData(0)

    override fun getNow(): DateTime = dateTime

    override fun getGlobals(): GlobalsContext? = null

    override fun getAndroidContext(): Context = _appContext
    /**
     * Created from the given context once, so brokers and androidContext share the same app
     * context.
     */
    private val _appContext: Context = KContext.wrapContext(context)

    /**
     * Get the broker of a specific [BrokerType]
     * @param brokerType the type of broker
     * @return the broker object
     */
    override fun getBroker(brokerType: BrokerType?): Broker {
        return BrokerManager.getInstance(_appContext).getBroker(brokerType)
    }

    /**
     * Set the current reference date used for computations
     */
    fun setDateTime(date: DateTime) {
        dateTime = date
    }
}
