/*
 * Supplies a Huawei in-app validator as primary, seeded with the cached state stored under its
 * provider id and the configured billing sku, and no fallback validator, so the manager relies on
 * the primary alone.
 */
package org.lansaza.billing

import org.lansaza.billing.validators.BaseLicenseValidator
import org.lansaza.billing.validators.HuaweiLicenseValidator
import org.lansaza.billing.validators.LicenseListener
import org.lansaza.billing.validators.LicenseStateProvider
import org.lansaza.config.BuildEnv

class ValidatorFactoryImpl: ValidatorFactory {
    override fun createPrimaryValidator(listener: LicenseListener, cache: LicenseStateProvider): BaseLicenseValidator? {
        return HuaweiLicenseValidator(listener, cache.getLicenseState("huaweiinapp"), BuildEnv.getBillingSku2())
    }

    override fun createFallbackValidator(listener: LicenseListener, cache: LicenseStateProvider): BaseLicenseValidator? {
        return null
    }
}
