package org.lansaza.lib.brokers

/**
 * The kinds of broker a [BrokerManager] serves; each builds its broker on first use.
 */
enum class BrokerType(internal val factory: (BrokerManager) -> Broker) {
    BATTERY({ BatteryBroker(it) }),
    BROADCAST({ BroadcastBroker(it) }),
    CALENDAR({ CalendarBroker(it, null) }),
    COMPLICATION({ ComplicationBroker(it) }),
    CONNECTIVITY({ ConnectivityBroker(it) }),
    CONTENT({ ContentBroker(it) }),
    EXEC({ ExecBroker(it) }),
    FITNESS({ FitnessBroker(it) }),
    LOCATION({ LocationBroker(it) }),
    MUSIC({ MusicBroker(it) }),
    NOTIFICATION({ NotificationBroker(it) }),
    RESOURCES({ ResourcesBroker(it) }),
    SETTINGS({ SystemSettingsBroker(it) }),
    TRAFFIC({ TrafficBroker(it) }),
    VOLUME({ VolumeBroker(it) });
}
