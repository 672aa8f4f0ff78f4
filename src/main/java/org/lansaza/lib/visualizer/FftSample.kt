package org.lansaza.lib.visualizer

import kotlin.math.log10

/**
 * Defines a FFT sample from a [Visualizer] instance
 */
open class FftSample(val data: ByteArray, val rate: Int) : VisualizerSample() {

    private fun getAreaValue(i: Int, numDivisions: Int): Double {
        if (data.isEmpty()) {
            return 0.0
        }
        // Band start is the slot's offset, e.g. 1024 bytes over 16 slots gives slot 3 at index
        // 192.
        val band = data.size / numDivisions * i.coerceIn(0, numDivisions - 1)
        val rfk = data[band].toInt()
        val ifk = data[band + 1].toInt()
        // Uses one real/imaginary byte pair; the scaled log magnitude is clamped to 0..1, and zero
        // power gives negative infinity, clamped to 0.
        return (log10(rfk * rfk + ifk * ifk.toDouble()) * 3.0 * 0.1).coerceIn(0.0, 1.0)
    }

    /**
     * Returns current value for a given slot out of a number of [numDivisions] slots
     */
    open fun level(slot: Int, numDivisions: Int): Double {
        return getAreaValue(slot, numDivisions)
    }

    /** Same as [level]: the value, 0 to 1, of bar [slot] out of [numDivisions] bars. */
    fun getBarValue(slot: Int, numDivisions: Int): Double = level(slot, numDivisions)
}
