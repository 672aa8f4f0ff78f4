/*
 * Pro flags for user and pack; packs require pro unless told otherwise.
 */
package org.lansaza.lib.loader.data

data class PackLicense(
    val isUserPro: Boolean,
    val packRequiresPro: Boolean = true,
    val packPrice: Int = 0,
)
