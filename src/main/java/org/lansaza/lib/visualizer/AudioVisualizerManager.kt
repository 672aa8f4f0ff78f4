package org.lansaza.lib.visualizer

import android.content.Context
import android.media.audiofx.Visualizer
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.Subject
import java.util.Arrays
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.jvm.JvmStatic
import org.lansaza.config.VisualizerSettings
import org.lansaza.lib.AppLog
import org.lansaza.lib.extensions.LogTags
import org.lansaza.lib.permission.Permission

/**
 * Singleton implementation of [Visualizer.OnDataCaptureListener] which calls registered FFT listeners
 * whenever a new FFT signal is detected. If no more samples are needed, it stops any capture
 * and releases the [Visualizer] instance.
 */
object AudioVisualizerManager : Visualizer.OnDataCaptureListener {

    // The visualizer instance
    private var visualizer: Visualizer? = null

    // Listeners queued for FFT samples
    private val listeners: ConcurrentLinkedQueue<FftListener> = ConcurrentLinkedQueue()

    // Parsed samples subjects
    private val samples: Subject<VisualizerSample> = PublishSubject.create<VisualizerSample>().toSerialized()

    // The subscription to samples
    private val subscription = samples.subscribe(
        { notifyFftListeners(it) },
        { AppLog.warnWithCause(LogTags.logTag(this), "Unable to parse sample", it) }
    )

    private fun notifyFftListeners(sample: VisualizerSample) {
        // Capture is only released when a sample arrives and nobody listens, so unregistering
        // alone never stops it.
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

    private fun releaseIfIdle() {
        stopCapture()
    }

    /**
     * Returns a visualizer instance (or null, if no RECORD_AUDIO permission or audio
     * session init issues)
     */
    private fun getOrCreateVisualizer(context: Context): Visualizer? {
        if (visualizer == null) {
            if (Permission.RECORD_AUDIO.isAllGranted(context)) {
                try {
                    // Session 0 is the global output mix; disabled first because capture size may
                    // only be changed while disabled.
                    visualizer = Visualizer(0).apply {
                        enabled = false
                        // Picks the largest capture size the device supports.
                        captureSize = Visualizer.getCaptureSizeRange()[1]
                    }
                } catch (e: Exception) {
                    // On failure the field stays null, so the next register retries creation.
                    AppLog.warnWithCause(LogTags.logTag(this), "Unable to create visualizer", e)
                }

            } else {
                AppLog.warn(LogTags.logTag(this), "Cant create visualizer with no RECORD_AUDIO permission")
            }
        }
        return visualizer
    }

    /**
     * Updates a visualizer with the current Visualizer settings
     */
    private fun startCapture(context: Context): Boolean {
        return getOrCreateVisualizer(context)?.apply {
            // Rate comes from user settings scaled against the device maximum; only FFT capture is
            // requested, not waveform.
            setDataCaptureListener(
                    this@AudioVisualizerManager,
                    VisualizerSettings.getInstance(context).scaleRate(Visualizer.getMaxCaptureRate()),
                    false,
                    true
            )
            // Register may call this repeatedly, so the enable is skipped when already on.
            if (!enabled) {
                enabled = true
            }
        } != null
    }

    /**
     * Resets the visualizer to null
     */
    private fun stopCapture() {
        visualizer?.apply {
            // Disable and detach before release so no callback lands on a released instance.
            enabled = false
            setDataCaptureListener(null, 0, false, false)
            release()
        }
        visualizer = null
    }

    /**
     * Registers a given callback for FFT samples
     */
    @JvmStatic
    fun register(context: Context, callback: FftListener) {
        // A listener is only kept when capture started, so without permission the callback is
        // dropped.
        if (startCapture(context)) {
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
            // Copied because the capture buffer may be reused by the platform after this returns.
            val fftData = Arrays.copyOf(it, it.size)
            samples.onNext(FftSample(fftData, samplingRate))
        }
    }

    override fun onWaveFormDataCapture(visualizer: Visualizer?, waveform: ByteArray?, samplingRate: Int) {
        // Unused
    }
}
