/*
 * Defines the fixed set of app variants, each pairing a default preset variant with feature flags,
 * and exposes them as a list for callers to pick from. The constructor is private, so variants
 * come from the companion's values.
 */
package org.lansaza.config.variants

/**
 * App variant configuration
 */
data class AppVariant private constructor(
    val defaultPresetVariant: PresetVariant,
    val canCreateSpaces: Boolean = false,
    val isForegroundServiceRequired: Boolean = true,
    val isPhoneStatePermissionRequired: Boolean = false,
    val hasDataComplications: Boolean = false,
) {
    /** Same as [defaultPresetVariant]. */
    val presetVariant: PresetVariant
        get() = defaultPresetVariant

    companion object {
        /**
         * Keeps every flag at its default, as does altVariant: no spaces, foreground service
         * required, no phone-state permission and no complications.
         */
        val defaultVariant =
            AppVariant(
                defaultPresetVariant = PresetVariant.widgetVariant,
            )

        val altVariant =
            AppVariant(
                defaultPresetVariant = PresetVariant.wallpaperVariant,
            )

        /**
         * Differs from the defaults only in requiring the phone-state permission.
         */
        val foregroundVariant =
            AppVariant(
                defaultPresetVariant = PresetVariant.lockscreenVariant,
                canCreateSpaces = false,
                isForegroundServiceRequired = true,
                isPhoneStatePermissionRequired = true,
                hasDataComplications = false,
            )

        val dataVariant =
            AppVariant(
                defaultPresetVariant = PresetVariant.watchfaceVariant,
                canCreateSpaces = true,
                isForegroundServiceRequired = false,
                isPhoneStatePermissionRequired = false,
                hasDataComplications = true,
            )

        /** Same as [dataVariant]: the variant whose presets are watch faces. */
        val watchVariant: AppVariant
            get() = dataVariant

        /**
         * Must be declared after the four values, because companion properties initialize in order
         * and an earlier declaration would capture nulls.
         */
        private val VARIANTS = listOf(
            defaultVariant,
            altVariant,
            foregroundVariant,
            dataVariant,
        )

        val variants: List<AppVariant>
            get() {
                return VARIANTS
            }
    }
}
