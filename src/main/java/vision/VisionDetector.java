/*
 * Contract for a detector that takes an image as a media Image, a Bitmap or a raw ByteBuffer and
 * returns an asynchronous Task holding a DetectionResultT. Results arrive through the Task, not as
 * direct return values. Because it is Closeable, close releases the detector, and because it is a
 * LifecycleObserver, it can be registered with an Android lifecycle.
 */
package vision;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.Image;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleObserver;

import com.google.android.gms.tasks.Task;

import java.io.Closeable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;

import markers.ApiMarker;

public interface VisionDetector<DetectionResultT> extends Closeable, LifecycleObserver {
    @ApiMarker
    int STATUS_8 = 8;
    @ApiMarker
    int STATUS_9 = 9;
    @ApiMarker
    int STATUS_10 = 10;
    @ApiMarker
    int STATUS_11 = 11;
    @ApiMarker
    int STATUS_1 = 1;
    @ApiMarker
    int STATUS_2 = 2;
    @ApiMarker
    int STATUS_3 = 3;
    @ApiMarker
    int STATUS_4 = 4;
    @ApiMarker
    int STATUS_5 = 5;
    @ApiMarker
    int STATUS_6 = 6;
    @ApiMarker
    int STATUS_7 = 7;

    /**
     * Marks int values meant to be one of the STATUS constants above. CLASS retention keeps it in
     * class files but not for runtime reflection.
     */
    @Retention(RetentionPolicy.CLASS)
    @ApiMarker
    @interface Status {
    }

    @Status
    @ApiMarker
    int getStatus();

    @NonNull
    @ApiMarker
    Task<DetectionResultT> processImage(@NonNull Image image, int rotationDegrees, @NonNull Matrix initialTransform);

    @NonNull
    @ApiMarker
    Task<DetectionResultT> processBitmap(@NonNull Bitmap bitmap, int rotationDegrees);

    @NonNull
    @ApiMarker
    Task<DetectionResultT> processMediaImage(@NonNull Image image, int rotation);

    /**
     * A raw buffer carries no size or layout, so format, width and height must describe it.
     */
    @NonNull
    @ApiMarker
    Task<DetectionResultT> processByteBuffer(@NonNull ByteBuffer data, int format, int width, int height, int rotationDegrees);

}
