/*
 * Looks up a license state by a string id.
 */
package org.lansaza.billing.validators

import org.lansaza.billing.LicenseState

interface LicenseStateProvider {
    fun getLicenseState(id: String): LicenseState
}
