package org.lansaza.lib.loader.data

import org.lansaza.api.preset.PresetFeatures
import org.lansaza.api.preset.PresetInfo
import org.lansaza.lib.utils.Labeled
import java.util.EnumSet

/**
 * Set of features that a preset could use
 */
public enum class PresetFeatureEnum : Labeled {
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
         * Any exception from reading the preset's feature flags falls back to an empty
         * PresetFeatures, so a broken preset is listed with no features instead of failing.
         */
        fun fromPreset(info: PresetInfo): EnumSet<PresetFeatureEnum> {
            val features = try {
                info.y()
            } catch (e: Exception) {
                PresetFeatures()
            }
            // Each enum constant is tested against its own power-of-two flag, doubling from 4 up
            // to 131072; values 1 and 2 are never tested, so those flags produce no entry here.
            return EnumSet.noneOf(PresetFeatureEnum::class.java).apply {
                // A new constant needs both an enum entry and a check here, otherwise it is never
                // reported for a preset.
                if (features.d(4)) {
                    add(FEATURE_LOCATION)
                }
                if (features.d(8)) {
                    add(FEATURE_WEATHER)
                }
                if (features.d(16)) {
                    add(FEATURE_FORECAST)
                }
                if (features.d(32)) {
                    add(FEATURE_GYRO)
                }
                if (features.d(64)) {
                    add(FEATURE_ANALOG_CLOCK)
                }
                if (features.d(128)) {
                    add(FEATURE_CALENDAR)
                }
                if (features.d(256)) {
                    add(FEATURE_MUSIC)
                }
                if (features.d(512)) {
                    add(FEATURE_FITNESS)
                }
                if (features.d(1024)) {
                    add(FEATURE_TRAFFIC)
                }
                if (features.d(2048)) {
                    add(FEATURE_DOWNLOAD)
                }
                if (features.d(4096)) {
                    add(FEATURE_SIGNAL)
                }
                if (features.d(8192)) {
                    add(FEATURE_NOTIFICATIONS)
                }
                if (features.d(16384)) {
                    add(FEATURE_SHELL)
                }
                if (features.d(32768)) {
                    add(FEATURE_UNREAD)
                }
                if (features.d(65536)) {
                    add(FEATURE_CALL)
                }
                if (features.d(131072)) {
                    add(FEATURE_AIR_QUALITY)
                }
            }
        }

        /**
         * Starts from every constant and drops three, so constants added later join the default
         * set unless removed here.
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
