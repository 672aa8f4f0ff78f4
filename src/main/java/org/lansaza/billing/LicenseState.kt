/*
 * License check outcomes; only LICENSED and NOT_LICENSED count as valid, definitive results.
 */
package org.lansaza.billing

enum class LicenseState {
    NOT_CHECKED,
    CHECK_FAILED,
    LICENSED,
    NOT_LICENSED;

    fun isValid(): Boolean {
        return this == NOT_LICENSED || this == LICENSED
    }

    fun isLicensed(): Boolean {
        return this == LICENSED
    }

}
