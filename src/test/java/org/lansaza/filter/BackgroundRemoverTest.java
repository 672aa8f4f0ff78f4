/*
 * Starts androidx.startup's InitializationProvider, through which the app registers the
 * background-removal filter in ImageFilterRegistry. It then runs that filter on a 2x1 red bitmap
 * with a segmentation mask set through SubjectSegmentation.setTestMask. The mask [1, 0] must keep
 * the first pixel red and make the second fully transparent, and a null mask must make the filter
 * return null.
 */
package org.lansaza.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import androidx.startup.InitializationProvider;

import com.google.mlkit.vision.segmentation.subject.SubjectSegmentation;

import imagefilter.ImageFilterRegistry;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The background remover, which the app registers at start: it keeps the pixels that the
 * segmentation mask marks as the subject and clears the others; with no mask it gives nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundRemoverTest {

    @After
    public void tearDown() {
        // Clears the mask so no later test segments with this test's values.
        SubjectSegmentation.setTestMask(null);
    }

    @Test
    public void appliesTheMaskToTheBitmap() throws Exception {
        // Android creates the app's providers at start, androidx.startup's among them
        Robolectric.buildContentProvider(InitializationProvider.class).create("org.lansaza.wallpaper.androidx-startup");
        ImageFilter filter = ImageFilterRegistry.INSTANCE.get(FilterKey.MlKitFilterKey.INSTANCE);
        // Two pixels in one row, one for each mask value.
        Bitmap bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);

        // Mask values go pixel by pixel in row order: 1 keeps pixel (0,0) as it is, and 0 clears
        // pixel (1,0).
        SubjectSegmentation.setTestMask(new float[]{1f, 0f});
        Bitmap out = apply(filter, bitmap);
        assertEquals(Color.RED, out.getPixel(0, 0));
        assertEquals(0, Color.alpha(out.getPixel(1, 0)));

        SubjectSegmentation.setTestMask(null);
        // The same bitmap with no mask gives null, not the input bitmap.
        assertNull(apply(filter, bitmap));
    }

    /** Runs the filter off the main thread, as the renderer does, while the main looper runs. */
    private static Bitmap apply(ImageFilter filter, Bitmap bitmap) throws Exception {
        // The filter runs on one worker thread while this thread idles the main looper every 5 ms,
        // so anything the filter posts to the main thread can run; calling get() at once could
        // block on such work.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<Bitmap> result = executor.submit(() -> filter.apply(bitmap));
            while (!result.isDone()) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            return result.get();
        } finally {
            // Shutting down in finally lets the worker thread end even when get() throws.
            executor.shutdown();
        }
    }
}
