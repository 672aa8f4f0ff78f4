package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the cropper library's view: shows a bitmap scaled to fit, with the crop rectangle
 * framed on it. A drag over the view sets the rectangle (in the bitmap's pixels); by default it
 * is the whole bitmap.
 */
public class CropImageView extends View {

    private final Paint paint = new Paint();
    private final Rect cropRect = new Rect();
    private Bitmap bitmap;
    private float downX, downY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        cropRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        invalidate();
    }

    /** Sets the crop rectangle, in the bitmap's pixels, kept inside the bitmap. */
    public void setCropRect(Rect rect) {
        cropRect.set(rect);
        if (bitmap != null && !cropRect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            cropRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        invalidate();
    }

    public Rect getCropRect() {
        return new Rect(cropRect);
    }

    /** Returns the part of the bitmap inside the crop rectangle, or null without a bitmap. */
    public Bitmap getCroppedImage() {
        if (bitmap == null || cropRect.isEmpty()) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
    }

    /** Pixels of the view per pixel of the bitmap. */
    private float scale() {
        return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        float scale = scale();
        canvas.save();
        canvas.scale(scale, scale);
        // Drawn from the view's top-left corner with no offset, which the touch mapping relies on;
        // the library's view centers the image by default.
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.drawRect(cropRect, paint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float scale = scale();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX() / scale;
            downY = event.getY() / scale;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE || event.getActionMasked() == MotionEvent.ACTION_UP) {
            float x = event.getX() / scale, y = event.getY() / scale;
            // A drag draws a new rectangle from where it began; the library's view instead moves
            // and resizes its crop window by its edges and corners.
            setCropRect(new Rect((int) Math.min(downX, x), (int) Math.min(downY, y), (int) Math.max(downX, x), (int) Math.max(downY, y)));
        }
        return true;
    }

    /** The outcome of a crop: the written image's URI, or the error that stopped it. */
    public static class CropResult {
        private final Uri uri;
        private final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
