/*
 * Concrete FeaturedItem with no added behaviour beyond its base class.
 */
package org.lansaza.lib.loader.data

import org.lansaza.lib.remoteconfig.RemoteConfig

class FeaturedWallpaper(
    featuredItem: RemoteConfig.FeaturedItem,
    license: PackLicense,
) : FeaturedItem(featuredItem, license)
