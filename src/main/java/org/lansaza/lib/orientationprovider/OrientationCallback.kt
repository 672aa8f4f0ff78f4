package org.lansaza.lib.orientationprovider

/**
 * Orientation data callback interface.
 *
 */
interface OrientationCallback {

    /**
     * Invoked when new data is available
     */
    fun onOrientationChanged(orientation: OrientationData)
}
