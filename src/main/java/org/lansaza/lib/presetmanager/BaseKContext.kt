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
internal abstract class BaseKContext(context: Context) : KContext {
    /**
     * Defaults to construction time, so "now" does not advance on its own.
     */
    private var dateTime: DateTime = DateTime()
    override val location: LocationData
        get() = (broker2(BrokerType.LOCATION) as LocationBroker).getLocationData(0)

    override val now: DateTime
        get() = dateTime

    override val globals: GlobalsContext?
        get() = null

    override val androidContext: Context
        get() = _appContext
    /**
     * Created from the given context once, so brokers and androidContext share the same app
     * context.
     */
    private val _appContext: Context = KContext.createAppContext(context)

    /**
     * Get the broker of a specific [BrokerType]
     * @param brokerType the type of broker
     * @return the broker object
     */
    override fun broker2(brokerType: BrokerType?): Broker {
        return BrokerManager.getInstance(_appContext).getBroker(brokerType)
    }

    /**
     * Set the current reference date used for computations
     */
    fun setDateTime(date: DateTime) {
        dateTime = date
    }
}
