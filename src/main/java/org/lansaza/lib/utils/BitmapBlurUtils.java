/*
 * Image helpers for decoding and effects: a RenderScript blur into a new bitmap, a power-of-two
 * sample size, and a bounds-only read of a stream. calculateInSampleSize uses the options'
 * outWidth and outHeight, so a decode with inJustDecodeBounds must fill them first.
 */
package org.lansaza.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.InputStream;

/**
 * Bitmap helpers of the content requests: blur, sample size and bounds.
 */
public final class BitmapBlurUtils {

    private static final float MAX_RADIUS = 25f;

    private BitmapBlurUtils() {
    }

    /**
     * Returns a blurred copy of the bitmap (radius capped at 25 pixels, the most the blur script
     * takes); a radius of 0 or less returns the bitmap itself.
     */
    @NonNull
    @SuppressWarnings("deprecation")
    public static Bitmap blurBitmap(@NonNull Context context, @NonNull Bitmap bitmap, float radius) {
        if (radius <= 0) {
            return bitmap;
        }
        // The blur works on four 8-bit channels (U8_4), so a bitmap in any other configuration is
        // copied to ARGB_8888 first; the caller's bitmap is only read.
        Bitmap source = bitmap.getConfig() == Bitmap.Config.ARGB_8888
                ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        RenderScript rs = RenderScript.create(context);
        try {
            Allocation in = Allocation.createFromBitmap(rs, source);
            Allocation out = Allocation.createFromBitmap(rs, output);
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            // A radius above 25 is clamped rather than passed on.
            blur.setRadius(Math.min(radius, MAX_RADIUS));
            blur.setInput(in);
            blur.forEach(out);
            out.copyTo(output);
        } finally {
            // Destroying the context in finally releases RenderScript even when a step throws.
            rs.destroy();
        }
        return output;
    }

    /**
     * Returns the largest power of two that, as a decode sample size, keeps both sides of the
     * image (read into the options with inJustDecodeBounds) at least as large as the requested
     * ones; 1 when either requested side is 0 or less.
     */
    public static int calculateInSampleSize(@NonNull BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return sampleSize;
        }
        int halfWidth = options.outWidth / 2;
        int halfHeight = options.outHeight / 2;
        // For a 4000x3000 image asked at 1000x750, the halves are 2000x1500. Sizes 1 and 2 pass (2
        // gives 1000x750) and 4 fails (500), so the result is 4, which decodes to 1000x750. An
        // image already smaller than asked gives 1.
        while (halfWidth / sampleSize >= reqWidth && halfHeight / sampleSize >= reqHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Reads the size of the image in the stream into the rect (at 0, 0); returns false when the
     * stream is null or holds no image.
     */
    public static boolean readBitmapBounds(@Nullable InputStream stream, @NonNull Rect rect) {
        if (stream == null) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds the decode returns no bitmap and only sets the out fields. It
        // still reads from the stream, which is left open, so decoding the image needs a fresh
        // stream.
        BitmapFactory.decodeStream(stream, null, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return false;
        }
        rect.set(0, 0, options.outWidth, options.outHeight);
        return true;
    }
}
