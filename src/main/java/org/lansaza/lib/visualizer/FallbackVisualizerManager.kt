package org.lansaza.lib.visualizer

import android.media.audiofx.Visualizer
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.Subject
import java.util.Arrays
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic
import org.lansaza.lib.AppLog
import org.lansaza.lib.extensions.LogTags

/**
 * Singleton implementation of [Visualizer.OnDataCaptureListener] which calls registered FFT listeners
 * whenever a new FFT signal is detected. If no more samples are needed, it stops any capture.
 *
 * It gets samples from [RandomFftSample]
 */
object FallbackVisualizerManager : Visualizer.OnDataCaptureListener {

    // Listeners queue for FFT samples
    private val listeners: ConcurrentLinkedQueue<FftListener> = ConcurrentLinkedQueue()

    // Parsed samples subjects
    private val samples: Subject<VisualizerSample> = PublishSubject.create<VisualizerSample>().toSerialized()

    // The FFT data ticker disposable
    private var tickSubscription: Disposable? = null

    // The subscription to samples
    private val samplesSubscription = samples.subscribe(
        { notifyFftListeners(it) },
        { AppLog.warnWithCause(LogTags.logTag(this), "Unable to parse sample", it) }
    )

    private fun releaseIfIdle() {
        cancelTicker()
    }

    /**
     * Notifies FFT listeners providing the [sample]
     */
    private fun notifyFftListeners(sample: VisualizerSample) {
        // The ticker stops only on the first tick after the last listener leaves.
        if (listeners.size == 0) {
            releaseIfIdle()
        } else {
            listeners.forEach { listener ->
                if (sample is FftSample) {
                    listener.onFftSample(sample)
                }
            }
        }
    }

    /**
     * Starts ticking every 250ms, just cancels any previous subscription
     */
    private fun startTicker(): Boolean {
        cancelTicker()
        // Each register restarts the ticker, so samples restart every 250ms from the newest
        // registration.
        tickSubscription = Observable.interval(250, TimeUnit.MILLISECONDS)
            .timeInterval()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                samples.onNext(RandomFftSample())
            })
        return true
    }

    /**
     * Cancels ticking
     */
    private fun cancelTicker() {
        tickSubscription?.let {
            // The disposed handle is kept; startTicker always replaces it.
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }

    /**
     * Registers a given callback for FFT samples
     */
    @JvmStatic
    fun register(callback: FftListener) {
        // startTicker always returns true, so registration always succeeds.
        if (startTicker()) {
            if (!listeners.contains(callback)) {
                listeners.add(callback)
            }
        }
    }

    /**
     * Unregister a given callback
     */
    @JvmStatic
    fun unregister(callback: FftListener) {
        listeners.remove(callback)
    }

    override fun onFftDataCapture(visualizer: Visualizer?, fft: ByteArray?, samplingRate: Int) {
        fft?.let {
            // Copied so listeners keep their bytes after the buffer is reused.
            val fftData = Arrays.copyOf(it, it.size)
            samples.onNext(FftSample(fftData, samplingRate))
        }
    }

    override fun onWaveFormDataCapture(visualizer: Visualizer?, waveform: ByteArray?, samplingRate: Int) {
        // Unused
    }
}
