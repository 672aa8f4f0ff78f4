package org.lansaza.lib.brokers

/** The SETTINGS broker under the name its callers use. */
typealias SystemBroker = SystemSettingsBroker
