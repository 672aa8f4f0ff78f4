/*
 * Holds the sensor refresh period in milliseconds, 40 by default both here and in the Builder, and
 * derives the microsecond value used for sensor registration.
 */
package org.lansaza.lib.orientationprovider

/**
 * Orientation provider configuration.
 *
 */
data class OrientationProviderConfig(val refreshMillis: Int = 40) {

    /**
     * Computed once at construction, so 40 ms gives 40000 µs.
     */
    val refreshMicros: Int = refreshMillis * 1000

    companion object {
        @JvmStatic
        val default: OrientationProviderConfig by lazy {
            Builder().build()
        }

        class Builder {
            private var refreshMillis = 40

            fun setRefreshMillis(refreshMillis: Int): Builder {
                this.refreshMillis = refreshMillis
                return this
            }

            fun build(): OrientationProviderConfig {
                return OrientationProviderConfig(refreshMillis)
            }
        }
    }
}
