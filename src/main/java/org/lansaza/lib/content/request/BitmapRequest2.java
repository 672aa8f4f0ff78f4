/*
 * Turns a content source into a bitmap sized to fit the display and the memory budget, and leaves
 * it to subclasses to derive their output from that bitmap. The constructor reads the builder once
 * and fixes the target box, the starting sample size and a blur radius capped at 25. loadBitmap is
 * the entry point: it either renders an SVG or decodes by source type, and every decoding path
 * goes through computeTargetSize and scaleTo. All of these share the mutable sampleSize, so each
 * out-of-memory retry shrinks every target they compute.
 */
package org.lansaza.lib.content.request;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.caverock.androidsvg.SVG;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.lansaza.config.AppSettings;
import org.lansaza.config.NotificationSettings;
import org.lansaza.lib.AppContext;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.KContext;
import org.lansaza.lib.content.source.ContentSource;
import org.lansaza.lib.content.source.EmptySource;
import org.lansaza.lib.content.source.IconSource;
import org.lansaza.lib.utils.BitmapBlurUtils;

public abstract class BitmapRequest2<OutputType,
        CacheType extends org.lansaza.lib.content.cache.Cache<OutputType>,
        RequestType extends BitmapRequest2<OutputType, CacheType, ?>>
        extends ContentRequest<OutputType, CacheType, RequestType> {

    private static final String TAG = AppLog.tagFor(BitmapRequest2.class);

    private final boolean vector;
    private final float blur;
    private final boolean keepAspect;
    private final float density;
    private final int targetWidth;
    private final int targetHeight;
    private final int scaling;
    /**
     * Divisor applied to every computed target size. It stays 1 until loadBitmap sets it to
     * scaling, then doubles on each OutOfMemoryError.
     */
    private int sampleSize = 1;

    BitmapRequest2(@NonNull Context context, BitmapBuilder<?, OutputType, RequestType> builder) {
        super(context, builder);
        AppSettings settings = AppSettings.Companion.getInstance(context);
        vector = BitmapBuilder.isVector(builder);
        keepAspect = BitmapBuilder.isKeepAspect(builder);
        density = BitmapBuilder.getDensity(builder);

        // A builder maximum of 0 means only the display scale caps the side. A non-zero maximum is
        // still clamped to it, e.g. max 4000 with display scale 2048 gives 2048.
        int width = BitmapBuilder.getMaxWidth(builder) == 0 ? settings.getDisplayScale(context) : Math.min(BitmapBuilder.getMaxWidth(builder), settings.getDisplayScale(context));
        int height = BitmapBuilder.getMaxHeight(builder) == 0 ? settings.getDisplayScale(context) : Math.min(BitmapBuilder.getMaxHeight(builder), settings.getDisplayScale(context));

        if (width * height > settings.getCacheBudget(context)) {
            // Too much for our budget
            double scale = Math.sqrt((1d / (width * height)) * settings.getCacheBudget(context));
            // Scaling both sides by the square root keeps the aspect ratio and brings the area
            // down to the budget, e.g. 2000x1000 with a budget of 1,000,000 uses 0.7071 and gives
            // 1414x707.
            width = Long.valueOf(Math.round(width * scale)).intValue();
            height = Long.valueOf(Math.round(height * scale)).intValue();
        }
        targetWidth = width;
        targetHeight = height;

        int scale = BitmapBuilder.getSampleSize(builder);

        // A builder sample size of 0 means automatic: 2 when the builder's context is a preview
        // inside the editor, otherwise 1.
        if (scale == 0) {
            scale = (builder.context != null && AppContext.isEditor() && builder.context.isPreview())
                    ? 2 : 1;
        }

        int div = scale;
        float blurRadius = BitmapBuilder.getBlur(builder);

        // Keep the blur radius at most 25 by doubling the scaling
        do {
            // The first pass divides by the starting scale and later passes by 2, so the radius
            // shrinks with the image it applies to. For example, blur 100 with scale 1 goes 100,
            // 50, 25 and ends with blur 25 and scaling 4.
            blurRadius /= div;
            if (blurRadius > 25f) {
                scale *= 2;
                div = 2;
            }
        } while (blurRadius > 25f);

        blur = blurRadius;
        scaling = scale;
    }

    /**
     * Rounded form of the capped blur, so the result is at most 25.
     */
    int getBlurRadius() {
        return Math.round(blur);
    }

    /**
     * Divisor of the latest decode attempt, or 1 if loadBitmap has not run yet.
     */
    int getSampleSize() {
        return sampleSize;
    }

    int getTargetHeight() {
        return targetHeight;
    }

    int getTargetWidth() {
        return targetWidth;
    }

    float getDensity() {
        return density;
    }

    @NonNull
    private Bitmap decodeScaledStream(@NonNull InputStream stream) {
        Bitmap bitmap = BitmapFactory.decodeStream(stream);
        Point target = computeTargetSize(bitmap.getWidth(), bitmap.getHeight(), false);
        return scaleTo(bitmap, target.x, target.y);
    }

    @NonNull
    private Bitmap scaleBitmap(@NonNull Bitmap bitmap) {
        Point target = computeTargetSize(bitmap.getWidth(), bitmap.getHeight(), false);
        Bitmap bm2 = scaleTo(bitmap, target.x, target.y);
        if (bm2 == bitmap) {
            bm2 = bm2.copy(preferredConfig(), false);
        }
        return bm2;
    }

    @NonNull
    private Bitmap drawableToBitmap(@NonNull Drawable drawable) {
        float width = (float) drawable.getIntrinsicWidth();
        float height = (float) drawable.getIntrinsicHeight();
        // An intrinsic size below 1 means the drawable has none, so its current bounds are used
        // instead.
        if (height < 1 || width < 1) {
            width = drawable.getBounds().width();
            height = drawable.getBounds().height();
        }

        // Non-bitmap drawables are forced to fill the target box, except when the source is an
        // EmptySource such as the IconSource placeholder. Bitmap drawables keep their own size
        // when it fits.
        Point s = computeTargetSize(
                width, height,
                !(drawable instanceof BitmapDrawable) && !(getSource() instanceof EmptySource));

        // A drawable with no usable size still yields a 10x10 bitmap instead of an invalid size
        // being passed to createBitmap.
        if (s.x < 1 || s.y < 1) {
            AppLog.warn(TAG, "Invalid drawable size: " + this);
            s.x = 10;
            s.y = 10;
        }
        Bitmap bitmap = Bitmap.createBitmap(s.x, s.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds equal to the bitmap size make the drawable paint across the whole canvas.
        drawable.setBounds(0, 0, s.x, s.y);
        drawable.draw(canvas);
        return bitmap;
    }

    @NonNull
    private Bitmap decodeFile(@NonNull File file) throws IOException {
        String pathName = file.getAbsolutePath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = preferredConfig();

        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        Point target = computeTargetSize(options.outWidth, options.outHeight, false);

        int sampleSize = BitmapBlurUtils.calculateInSampleSize(
                options, target.x, target.y);

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;

        Bitmap result = BitmapFactory.decodeFile(pathName, options);
        // A null second decode means the file did not decode as an image.
        if (result == null)
            throw new IOException("Unable to decode bitmap, bitmap is null!");

        return scaleTo(result, target.x, target.y);
    }

    @NonNull
    private Bitmap decodeStreamSampled(@NonNull InputStream stream) {

        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(stream, null, options);
        Point target = computeTargetSize(options.outWidth, options.outHeight, false);

        int sampleSize = BitmapBlurUtils.calculateInSampleSize(
                options, target.x, target.y);

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;

        ((ByteArrayInputStream) stream).reset();
        Bitmap result = BitmapFactory.decodeStream(stream, null, options);
        return scaleTo(result, target.x, target.y);
    }

    @NonNull
    private Bitmap loadBitmapFromSource(@NonNull Context context, @NonNull ContentSource source) throws Exception {
        if (source.getType().equals(InputStream.class)) {
            try (InputStream stream = (InputStream) source.load(context)) {
                // Asset and file-descriptor streams are decoded in one pass by decodeScaledStream.
                // Any other stream is first read fully into memory so that decodeStreamSampled can
                // read it twice.
                if (stream instanceof AssetManager.AssetInputStream || stream instanceof ParcelFileDescriptor.AutoCloseInputStream) {
                    return decodeScaledStream(stream);
                } else {
                    return decodeStreamSampled(new ByteArrayInputStream(IOUtils.toByteArray(stream)));
                }
            }

        } else if (source.getType().equals(File.class)) {
            File file = (File) source.load(context);
            // Null, unreadable or directory files are reported as FileNotFoundException before any
            // decoding.
            if (file == null || !file.canRead() || file.isDirectory()) {
                throw new FileNotFoundException("Invalid file: " + file);
            }
            return decodeFile(file);
        } else if (source.getType().equals(Bitmap.class)) {
            Bitmap bitmap = (Bitmap) source.load(context);
            if (bitmap == null) {
                throw new FileNotFoundException("Unable to get Bitmap from source");
            }
            // A recycled bitmap cannot be scaled or copied, so it is rejected here.
            if (bitmap.isRecycled()) {
                throw new IOException("Recycled bitmap from Parcel source");
            }
            return scaleBitmap(bitmap);
        } else if (source.getType().equals(Drawable.class)) {
            Drawable drawable = (Drawable) source.load(context);
            if (drawable == null) {
                throw new FileNotFoundException("Unable to get Bitmap from source");
            }
            return drawableToBitmap(drawable);
        } else {
            throw new UnsupportedOperationException("Source is not supported");
        }
    }

    @NonNull
    private Bitmap renderSvg(@NonNull Context context, @NonNull ContentSource source) throws Exception {
        InputStream stream = null;
        try {
            if (source.getType().equals(File.class)) {
                File file = (File) source.load(context);
                if (file == null || !file.canRead()) {
                    throw new FileNotFoundException("Unable to get File from source");
                }
                stream = new FileInputStream(file);
                SVG svg = SVG.getFromInputStream(stream);
                stream.close();

                float width = svg.getDocumentWidth();
                float height = svg.getDocumentHeight();

                if (height <= 1 || width <= 1) {
                    width = svg.getDocumentViewBox().width();
                    height = svg.getDocumentViewBox().height();
                }

                Point target = computeTargetSize(width, height, true);
                Bitmap bitmap = Bitmap.createBitmap(target.x, target.y, Bitmap.Config.ARGB_8888);
                // One uniform scale taken from the width maps document units onto bitmap pixels,
                // e.g. a 100-wide document in a 500-pixel target gives scale 5.
                float scale = (1f / width) * (float) target.x;
                Canvas canvas = new Canvas(bitmap);
                canvas.scale(scale, scale);
                svg.renderToCanvas(canvas);
                return bitmap;

            } else {
                throw new UnsupportedOperationException("Source is not supported");
            }
        } catch (Exception e) {
            // On success the stream is already closed. This close only covers a failure during
            // parsing, and its own errors are ignored so the original cause is kept.
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ignore) {
                }
            }
            throw new IOException(e);
        }
    }

    private static Bitmap.Config preferredConfig() {
        return Bitmap.Config.ARGB_8888;
    }

    /**
     * Entry point for subclasses. Attempts start at the constructor's scaling and double on each
     * OutOfMemoryError up to eight times that value, so scaling 1 tries 1, 2, 4 and 8 before
     * failing with an IOException. Any other exception ends the loop at once.
     */
    protected Bitmap loadBitmap(@NonNull Context context, @NonNull ContentSource source) throws Exception {
        sampleSize = this.scaling;
        final int MAX_SCALE = this.scaling * 8;
        // Retry with a doubled sample size when running out of memory
        while (sampleSize <= MAX_SCALE) {
            try {
                if (vector) {
                    return renderSvg(context, source);
                }
                return loadBitmapFromSource(context, source);
            } catch (OutOfMemoryError e) {
                AppLog.warn(TAG, "Out of memory, scaling by: " + sampleSize);
                sampleSize *= 2;
            }
        }
        throw new IOException("Unable to decode bitmap, not enough memory!");
    }

    @NonNull
    private Point computeTargetSize(float originalWidth, float originalHeight, boolean forceResize) {
        float width;
        float height;
        float maxW = (float) targetWidth;
        float maxH = (float) targetHeight;

        // The width is fitted first when resizing is forced without keepAspect, or when the image
        // is wider than the box. The height is then capped too, shrinking the width by the same
        // ratio: box 1000x800 and original 2000x2000 give 1000x1000, then 800x800.
        if (forceResize && !keepAspect || originalWidth > maxW) {
            // Fit width
            width = maxW;
            height = originalHeight * maxW / originalWidth;
            if (height > maxH) {
                width = width * maxH / height;
                height = maxH;
            }
        } else if (originalHeight > maxH || originalHeight > maxH) {
            // Fit height
            height = maxH;
            // For example, box 1000x800 and original 500x1600 give 250x800.
            width = originalWidth * maxH / originalHeight;
        } else {
            // Keep original size, only apply scaling
            width = originalWidth;
            height = originalHeight;
        }

        // For example, a 1000x500 fit with sampleSize 2 returns 500x250.
        return new Point((int) (width / sampleSize), (int) (height / sampleSize));
    }

    @NonNull
    private Bitmap scaleTo(@NonNull Bitmap bitmap, int width, int height) {
        // Returns the same instance when the bitmap is recycled, when a target side is 0 or less,
        // or when either side already matches. Otherwise it returns a filtered, scaled copy.
        if (bitmap.isRecycled()) {
            return bitmap;
        }
        if (width > 0 && height > 0 && bitmap.getWidth() != width && bitmap.getHeight() != height) {
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return bitmap;
    }

    @Override
    protected int getDefaultCacheTtl(@NonNull Context ctx) {
        // The default TTL is the largest int value.
        return Integer.MAX_VALUE;
    }

    @Override
    protected int getDefaultRefreshInterval(@NonNull Context ctx) {
        // The network refresh period in milliseconds, converted to seconds by dividing by 1000,
        // e.g. 60000 gives 60.
        return (int) NotificationSettings.Companion.getInstance(ctx).getNetworkRefreshMillis() / 1000;
    }

    @NonNull
    @Override
    protected EmptySource createSource(@Nullable KContext context) {
        // Placeholder source showing the Community Material image icon. drawableToBitmap does not
        // force it to fill the box, because it is an EmptySource.
        return new IconSource(context, CommunityMaterial.Icon.cmd_image);
    }

    @Override
    public String toString() {
        // Appends the sizing and blur settings. This text also appears in the invalid drawable
        // size warning.
        return super.toString()
                +"&scaling=" + scaling
                +"&target=" + targetWidth + "x" + targetHeight
                +"&blur=" + blur
                +"&vector=" + vector;
    }

    /**
     * Collects sizing options for a bitmap request. A maximum side of 0 means the side is capped
     * only by the display scale, and a sample size of 0 means automatic.
     */
    public static abstract class BitmapBuilder<B extends Builder<B, OutputType, RequestType>, OutputType, RequestType extends BitmapRequest2<OutputType, ?, ?>> extends Builder<B, OutputType, RequestType> {

        private float blur = 0;
        private boolean keepAspect;
        private int maxWidth = 0;
        private int maxHeight = 0;
        private boolean vector;
        private int sampleSize = 0;
        private float density = 0;

        protected BitmapBuilder(@NonNull RequestManager manager,
                @NonNull String sourceId) {
            super(manager, sourceId);
            vector = false;
            keepAspect = false;
        }

        public B setVector(boolean vector) {
            this.vector = vector;
            return self();
        }

        public B setBlur(float blur) {
            this.blur = blur;
            return self();
        }

        public B setSampleSize(int sampleSize) {
            this.sampleSize = sampleSize;
            return self();
        }

        public B setKeepAspect(boolean keepAspect) {
            this.keepAspect = keepAspect;
            return self();
        }

        public B setDensity(float density) {
            this.density = density;
            return self();
        }

        public B setMaxHeight(int height) {
            this.maxHeight = height;
            return self();
        }

        public B setMaxWidth(int width) {
            this.maxWidth = width;
            return self();
        }

        /**
         * The static getters let the BitmapRequest2 constructor read the private fields without
         * adding them to the fluent setter API.
         */
        static float getBlur(BitmapBuilder builder) {
            return builder.blur;
        }

        static boolean isVector(BitmapBuilder builder) {
            return builder.vector;
        }

        static int getSampleSize(BitmapBuilder builder) {
            return builder.sampleSize;
        }

        static boolean isKeepAspect(BitmapBuilder builder) {
            return builder.keepAspect;
        }

        static float getDensity(BitmapBuilder builder) {
            return builder.density;
        }

        static int getMaxHeight(BitmapBuilder builder) {
            return builder.maxHeight;
        }

        static int getMaxWidth(BitmapBuilder builder) {
            return builder.maxWidth;
        }
    }
}
