/*
 * Builds the primary and fallback validators for the license manager; either may be null, and each
 * gets the callback listener and the state cache.
 */
package org.lansaza.billing

import org.lansaza.billing.validators.BaseLicenseValidator
import org.lansaza.billing.validators.LicenseListener
import org.lansaza.billing.validators.LicenseStateProvider

interface ValidatorFactory {

    fun createPrimaryValidator(listener: LicenseListener, cache: LicenseStateProvider): BaseLicenseValidator?

    fun createFallbackValidator(listener: LicenseListener, cache: LicenseStateProvider): BaseLicenseValidator?
}
