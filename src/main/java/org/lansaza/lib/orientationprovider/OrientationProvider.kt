package org.lansaza.lib.orientationprovider

/**
 * Orientation sensor abstraction.
 *
 */
interface OrientationProvider {

    /**
     * Invoked to start the sensor with given provider configuration
     */
    fun start(config: OrientationProviderConfig)

    /**
     * Invoked to stop the sensor
     */
    fun stop()
}
