package org.lansaza.lib.aqi

import org.lansaza.lib.utils.Labeled

/**
 * The services air quality data can come from.
 */
enum class AqSource : Labeled {
    WAQI
}
