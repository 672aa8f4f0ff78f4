/*
 * Callback that the visualizer managers invoke with each FFT sample they publish.
 */
package org.lansaza.lib.visualizer

interface FftListener {
    fun onFftSample(data: FftSample)
}
