package org.lansaza.lib.options

/** A configured weather location; the same as [LocationPreference]. */
typealias LocationOption = LocationPreference
