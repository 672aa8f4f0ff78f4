/*
 * Names the capabilities a preset may use and maps a PresetInfo's feature flags onto them.
 * fromPreset reads presetFeatures, and uses a newly built PresetFeatures if that throws. It then
 * tests one power-of-two value per constant, from 4 up to 131072, adding the matching constant.
 * fromPresetInfo only delegates to fromPreset. defaultFeatures gives every constant except three.
 */
package org.lansaza.lib.loader.data

import org.lansaza.api.preset.PresetFeatures
import org.lansaza.api.preset.PresetInfo
import org.lansaza.lib.utils.Labeled
import java.util.EnumSet

/**
 * Set of features that a preset could use
 */
public enum class PresetFeatureEnum : Labeled {
    /**
     * Declaration order fixes the iteration order of every EnumSet built here.
     */
    FEATURE_LOCATION,
    FEATURE_WEATHER,
    FEATURE_FORECAST,
    FEATURE_GYRO,
    FEATURE_ANALOG_CLOCK,
    FEATURE_CALENDAR,
    FEATURE_MUSIC,
    FEATURE_FITNESS,
    FEATURE_TRAFFIC,
    FEATURE_DOWNLOAD,
    FEATURE_SIGNAL,
    FEATURE_NOTIFICATIONS,
    FEATURE_SHELL,
    FEATURE_UNREAD,
    FEATURE_CALL,
    FEATURE_AIR_QUALITY;

    public companion object {
        /**
         * For example, if only hasFeature(8) and hasFeature(256) are true, the result is
         * {FEATURE_WEATHER, FEATURE_MUSIC}.
         */
        fun fromPreset(info: PresetInfo): EnumSet<PresetFeatureEnum> {
            // Reading the flags may throw, so the mapping then works from a default PresetFeatures
            // instead.
            val features = try {
                info.presetFeatures
            } catch (e: Exception) {
                PresetFeatures()
            }
            return EnumSet.noneOf(PresetFeatureEnum::class.java).apply {
                // Each check doubles the previous value. The values 1 and 2 are not tested, so
                // they map to no constant.
                if (features.hasFeature(4)) {
                    add(FEATURE_LOCATION)
                }
                if (features.hasFeature(8)) {
                    add(FEATURE_WEATHER)
                }
                if (features.hasFeature(16)) {
                    add(FEATURE_FORECAST)
                }
                if (features.hasFeature(32)) {
                    add(FEATURE_GYRO)
                }
                if (features.hasFeature(64)) {
                    add(FEATURE_ANALOG_CLOCK)
                }
                if (features.hasFeature(128)) {
                    add(FEATURE_CALENDAR)
                }
                if (features.hasFeature(256)) {
                    add(FEATURE_MUSIC)
                }
                if (features.hasFeature(512)) {
                    add(FEATURE_FITNESS)
                }
                if (features.hasFeature(1024)) {
                    add(FEATURE_TRAFFIC)
                }
                if (features.hasFeature(2048)) {
                    add(FEATURE_DOWNLOAD)
                }
                if (features.hasFeature(4096)) {
                    add(FEATURE_SIGNAL)
                }
                if (features.hasFeature(8192)) {
                    add(FEATURE_NOTIFICATIONS)
                }
                if (features.hasFeature(16384)) {
                    add(FEATURE_SHELL)
                }
                if (features.hasFeature(32768)) {
                    add(FEATURE_UNREAD)
                }
                if (features.hasFeature(65536)) {
                    add(FEATURE_CALL)
                }
                if (features.hasFeature(131072)) {
                    add(FEATURE_AIR_QUALITY)
                }
            }
        }

        /** Same as [fromPreset]. */
        fun fromPresetInfo(info: PresetInfo): EnumSet<PresetFeatureEnum> = fromPreset(info)

        /**
         * Builds a new mutable set on each call that holds 13 of the 16 constants, so callers may
         * change it freely.
         */
        fun defaultFeatures(): EnumSet<PresetFeatureEnum> {
            return EnumSet.allOf(PresetFeatureEnum::class.java).apply {
                // Features left out of the default set
                remove(FEATURE_AIR_QUALITY)
                remove(FEATURE_CALL)
                remove(FEATURE_DOWNLOAD)
            }
        }
    }
}
