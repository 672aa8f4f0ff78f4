/*
 * Display details of one purchasable product: id, name and price.
 */
package org.lansaza.billing

@Suppress("SpellCheckingInspection")
data class LicenseProductDetails(
    val sku: String,
    val name: String,
    val price: String
)
