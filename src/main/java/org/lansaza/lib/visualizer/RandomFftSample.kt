/*
 * Makes random bar levels instead of real FFT data, and higher slots draw from lower ranges.
 */
package org.lansaza.lib.visualizer

import kotlin.random.Random

class RandomFftSample : FftSample(ByteArray(0), 0) {

    private fun getAreaValue(area: Int, numDivisions: Int): Double {
        val lowerBound = (20.0 / numDivisions * area).toInt()
        val higherBound = (80.0 / numDivisions * area).toInt()
        // For 10 divisions, slot 5 gives nextInt(10, 60), so a level from 0.10 to 0.59.
        return Random.nextInt(20 - lowerBound, 100 - higherBound) * 0.01
    }

    override fun level(block: Int, divisions: Int): Double {
        return getAreaValue(block, divisions)
    }
}
