// Stand-in for the ad network's view options, which no registry serves: ads show nothing.
package org.lansaza.ads

/**
 * The kind of ad view to show and the slot it fills.
 */
interface AdsViewHelperInterface {
    enum class AdsViewType { BANNER, NATIVE_LOADER }

    data class AdsViewOptions(val type: AdsViewType, val index: Int = 0)
}
