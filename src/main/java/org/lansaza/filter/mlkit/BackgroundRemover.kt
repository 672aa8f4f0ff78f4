/*
 * An image filter that cuts the subject out of a bitmap using ML Kit subject segmentation. apply
 * blocks its caller while removeBackgroundSuspend turns the segmenter's listener-based task into
 * one resumed value. That value is a mutable copy of the foreground bitmap, or null on any
 * failure. The segmenter client is built lazily on first use and reused for later calls.
 */
package org.lansaza.filter.mlkit

import android.graphics.Bitmap

import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.segmentation.subject.SubjectSegmentation
import com.google.mlkit.vision.segmentation.subject.SubjectSegmenter
import com.google.mlkit.vision.segmentation.subject.SubjectSegmenterOptions

import org.lansaza.filter.ImageFilter

import kotlinx.coroutines.runBlocking

import org.lansaza.lib.AppLog
import org.lansaza.lib.extensions.logTag

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class BackgroundRemover : ImageFilter {

    /**
     * The inline executor runs the segmenter's work on whichever thread submits it. Enabling the
     * foreground bitmap is what lets the success listener read result.foregroundBitmap.
     */
    private val client: SubjectSegmenter by lazy {
        val options = SubjectSegmenterOptions.Builder()
            .enableForegroundBitmap()
            .enableForegroundConfidenceMask()
            .setExecutor { runnable -> runnable.run() }
            .build()
        SubjectSegmentation.getClient(options)
    }

    override fun apply(bitmap: Bitmap?): Bitmap? {
        // A null input returns right away, before the lazy client is ever created.
        bitmap ?: return null
        // runBlocking holds the calling thread until a listener or the catch block resumes the
        // continuation.
        return runBlocking {
            removeBackgroundSuspend(bitmap)
        }
    }

    private suspend fun removeBackgroundSuspend(bitmap: Bitmap): Bitmap? = suspendCoroutine { cont ->
        try {
            // Rotation 0 treats the bitmap as already upright.
            val inputImage = InputImage.fromBitmap(bitmap, 0)
            client.process(inputImage)
                .addOnSuccessListener { result ->
                    val foreground = result.foregroundBitmap
                    // Copying with mutable set to true gives callers an editable bitmap. A null
                    // config falls back to ARGB_8888, which keeps the alpha channel.
                    val foregroundWithAlpha = foreground?.copy(foreground.config ?: Bitmap.Config.ARGB_8888, true)
                    cont.resume(foregroundWithAlpha)
                }
                .addOnFailureListener { e ->
                    AppLog.warnWithCause(logTag(), "Unable to remove background from bitmap", e)
                    // Failures resume with null instead of an exception, so apply simply returns
                    // null.
                    cont.resume(null)
                }
        } catch (e: Exception) {
            AppLog.warnWithCause(logTag(), "Unable to remove background from bitmap", e)
            cont.resume(null)
        }
    }

}
