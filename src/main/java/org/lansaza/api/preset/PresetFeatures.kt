/*
 * Wraps one Int of bits; hasFeature asks whether all bits of a mask are set.
 */
package org.lansaza.api.preset

/**
 * The features a preset uses, as the bit [flags] stored in its info (location 4, weather 8,
 * forecast 16 and so on, each a power of two).
 */
class PresetFeatures(val flags: Int = 0) {

    /** Returns true when every bit of [feature] is set; false for 0. */
    fun hasFeature(feature: Int): Boolean {
        // Flags 12, feature 20: 12 and 20 is 4, so the result is false.
        return feature != 0 && (flags and feature) == feature
    }
}
