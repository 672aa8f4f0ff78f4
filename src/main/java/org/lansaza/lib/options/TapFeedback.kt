/*
 * Turns the tap feedback choice into a one-shot vibration. execute builds a waveform from the
 * pattern for the chosen strength and sends it to the default vibrator, through VibratorManager on
 * API 31 and later and through Vibrator before that. A missing vibrator only logs a warning.
 */
package org.lansaza.lib.options

import android.Manifest
import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import androidx.annotation.RequiresPermission
import org.lansaza.lib.AppLog
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.utils.Labeled

enum class TapFeedback: Labeled {
    VIBRATE,
    VIBRATE_LIGHT,
    NONE;
    /**
     * Waveform timings in ms alternate off and on from the start: no delay, 25 on, 8 off. The
     * light pattern is a single 15 ms pulse.
     */
    private val vibratePatternDefault = longArrayOf(0L, 25L, 8L)
    private val vibratePatternLight = longArrayOf(0L, 15L)

    @RequiresPermission(Manifest.permission.VIBRATE)
    fun execute(context: Context) {
        // NONE returns here, so no system service is looked up.
        if (this != VIBRATE && this != VIBRATE_LIGHT) return
        val vibrationEffect = when (this) {
            // A repeat index of -1 plays the waveform once.
            VIBRATE -> VibrationEffect.createWaveform(vibratePatternDefault, -1)
            VIBRATE_LIGHT -> VibrationEffect.createWaveform(vibratePatternLight, -1)
            else -> return
        }
        // Android 12+ exposes vibrators through VibratorManager
        if (Build.VERSION.SDK_INT >= 31) {
            val vibratorManager = context.getSystemService(VibratorManager::class.java)
            if (vibratorManager != null) {
                val defaultVibrator = vibratorManager.defaultVibrator
                if (defaultVibrator != null && defaultVibrator.hasVibrator()) {
                    vibratorManager.defaultVibrator.vibrate(vibrationEffect)
                    return
                }
            }
            // Reached when the manager is null or has no usable default vibrator.
            AppLog.warn(logTag(this), "Unable to vibrate: Device does not support vibration")
        } else {
            val vibrator = context.getSystemService(Vibrator::class.java)
            if (vibrator != null && vibrator.hasVibrator()) {
                vibrator.vibrate(vibrationEffect)
            } else {
                AppLog.warn(logTag(this), "Unable to vibrate: Device does not support vibration")
            }
        }
    }

    override fun label(context: Context): String {
        return super.label(context)
    }

}
