/*
 * Concrete FeaturedItem that adds nothing beyond its base behaviour.
 */
package org.lansaza.lib.loader.data

import org.lansaza.lib.remoteconfig.RemoteConfig

class FeaturedPackage(
    featuredItem: RemoteConfig.FeaturedItem,
    license: PackLicense,
) : FeaturedItem(featuredItem, license)
