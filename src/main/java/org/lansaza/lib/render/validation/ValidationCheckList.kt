/*
 * Immutable set of validation checks built by chaining the with methods, each of which returns a
 * new list holding the old checks plus its own.
 */
package org.lansaza.lib.render.validation

import org.lansaza.lib.permission.Permission

public data class ValidationCheckList internal constructor(
    private val checks: Set<ValidationCheck> = emptySet()
) {

    internal fun getCheckSet(): Set<ValidationCheck> {
        return this.checks
    }

    public fun withFitnessCheck(): ValidationCheckList {
        // FitnessValidationCheck is a single object, so adding it again leaves the set unchanged.
        return ValidationCheckList(this.checks + setOf(FitnessValidationCheck))
    }

    public fun withPermissionChecks(): ValidationCheckList {
        // PermissionCheck uses identity equality, so calling this twice adds six more instances
        // instead of being ignored.
        return ValidationCheckList(
            this.checks + setOf(
                PermissionCheck(Permission.LOCATION),
                PermissionCheck(Permission.CALENDAR),
                PermissionCheck(Permission.BLUETOOTH),
                PermissionCheck(Permission.PHONE_STATE),
                PermissionCheck(Permission.CALL_PHONE),
                PermissionCheck(Permission.RECORD_AUDIO)
            )
        )
    }

    public companion object {
        /**
         * Both shared lists are built once when the companion is initialised, and every getter
         * call returns that same instance.
         */
        private val ALL_CHECKS = ValidationCheckList().withPermissionChecks().withFitnessCheck()
        private val PERMISSION_CHECKS = ValidationCheckList().withPermissionChecks()

        public fun getAllChecks(): ValidationCheckList {
            return ALL_CHECKS
        }

        public fun getPermissionChecks(): ValidationCheckList {
            return PERMISSION_CHECKS
        }
    }
}
