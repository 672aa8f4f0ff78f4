/*
 * Plays an animated GIF scaled to a set width, with its height following the source aspect ratio.
 * setRequests takes the playable drawable from one request and hooks it to this view so that each
 * frame redraws the view. Until a drawable is available, the source size is read from the metadata
 * request, so the layout already has the right height. Every setter for play mode, opacity, color
 * filter and dim calls applyDrawableState, which pushes the whole state onto the current drawable,
 * so a drawable set later gets the same state.
 */
package org.lansaza.lib.render.view;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.lansaza.lib.KContext;
import org.lansaza.lib.content.request.GifDrawableRequest;
import org.lansaza.lib.content.request.GifMetaDataRequest;
import org.lansaza.lib.options.BitmapColorFilter;
import org.lansaza.lib.options.MovieMode;

import pl.droidsonroids.gif.GifAnimationMetaData;
import pl.droidsonroids.gif.GifDrawable;

/**
 * View playing an animated GIF from a {@link GifDrawableRequest}, scaled to the module width, with
 * opacity, color filter and dim. Before the frames load, the size comes from the metadata request.
 */
@SuppressLint("ViewConstructor")
public class MovieView extends ModuleView implements ColorFilterHost {

    @Nullable
    private GifMetaDataRequest metaRequest;
    @Nullable
    private GifDrawableRequest drawableRequest;
    @Nullable
    private GifDrawable drawable;
    private MovieMode movieMode = MovieMode.LOOP;
    /**
     * Content width in pixels; also used as the height when the source size is unknown.
     */
    private float bitmapWidth = 100f;
    /**
     * Opacity in percent, where 100 is fully opaque.
     */
    private float gifAlpha = 100f;
    private BitmapColorFilter colorFilter = BitmapColorFilter.NONE;
    private float colorFilterAmount = 0f;
    private int colorFilterColor = Color.WHITE;
    private float dim = 0f;

    public MovieView(KContext ctx, boolean onRoot) {
        super(ctx, onRoot);
    }

    /**
     * @param metaRequest     the GIF size and frame count
     * @param drawableRequest the playable GIF
     */
    public void setRequests(@Nullable GifMetaDataRequest metaRequest, @Nullable GifDrawableRequest drawableRequest) {
        this.metaRequest = metaRequest;
        this.drawableRequest = drawableRequest;
        GifDrawable next = drawableRequest != null ? drawableRequest.getOutput(getContext()) : null;
        // Only a different drawable is rewired; the same instance keeps its callback and its play
        // state.
        if (next != drawable) {
            if (drawable != null) {
                // The old drawable is detached and stopped so it no longer asks this view to
                // redraw.
                drawable.setCallback(null);
                drawable.stop();
            }
            drawable = next;
            if (drawable != null) {
                // With this view as callback, each new frame calls invalidateDrawable, and that
                // only redraws because verifyDrawable accepts this drawable.
                drawable.setCallback(this);
                applyDrawableState();
            }
        }
        // A layout is requested even when the drawable is unchanged, since new metadata can change
        // the height.
        invalidateLayout();
    }

    public void setMovieMode(MovieMode movieMode) {
        this.movieMode = movieMode != null ? movieMode : MovieMode.LOOP;
        applyDrawableState();
        invalidate();
    }

    public void setBitmapWidth(float bitmapWidth) {
        // Only a real change triggers a new layout.
        if (this.bitmapWidth != bitmapWidth) {
            this.bitmapWidth = bitmapWidth;
            invalidateLayout();
        }
    }

    /**
     * @param gifAlpha the opacity in percent
     */
    public void setGifAlpha(float gifAlpha) {
        this.gifAlpha = gifAlpha;
        applyDrawableState();
        invalidate();
    }

    @Override
    public void setColorFilter(BitmapColorFilter colorFilter) {
        this.colorFilter = colorFilter != null ? colorFilter : BitmapColorFilter.NONE;
        applyDrawableState();
        invalidate();
    }

    @Override
    public void setColorFilterAmount(float colorFilterAmount) {
        this.colorFilterAmount = colorFilterAmount;
        applyDrawableState();
        invalidate();
    }

    @Override
    public void setColorFilterColor(int colorFilterColor) {
        this.colorFilterColor = colorFilterColor;
        applyDrawableState();
        invalidate();
    }

    /**
     * @param dim how much darker the movie is drawn, in percent
     */
    public void setDim(float dim) {
        this.dim = dim;
        applyDrawableState();
        invalidate();
    }

    @Override
    public boolean isFilterActive() {
        // Any setting that changes the drawn colors or the opacity counts; full opacity is 100.
        return colorFilter != BitmapColorFilter.NONE || dim > 0 || gifAlpha < 100f;
    }

    /**
     * Applies play state, opacity and filter to the drawable: LOOP plays it, STOP shows the first
     * frame.
     */
    private void applyDrawableState() {
        if (drawable == null) {
            return;
        }
        // The percentage is clamped to 0..100 and mapped to 0..255 with truncation, so 50 gives
        // 127.
        drawable.setAlpha((int) (Math.max(0f, Math.min(100f, gifAlpha)) * 255 / 100));
        // With no filter and no dim the filter is removed, so a filter from earlier settings does
        // not stay on the drawable.
        if (colorFilter == BitmapColorFilter.NONE && dim <= 0) {
            drawable.setColorFilter(null);
        } else {
            ColorMatrix cm = new ColorMatrix();
            // The amount is stored in percent and passed on as a 0..1 fraction.
            colorFilter.apply(cm, colorFilterAmount / 100f, colorFilterColor);
            if (dim > 0) {
                // Dim scales red, green and blue by the remaining brightness and leaves alpha
                // alone: dim 30 gives 0.7, and anything above 100 gives 0, which is black.
                // postConcat applies it after the color filter.
                float d = 1f - Math.min(100f, dim) / 100f;
                ColorMatrix dimMatrix = new ColorMatrix();
                dimMatrix.setScale(d, d, d, 1f);
                cm.postConcat(dimMatrix);
            }
            drawable.setColorFilter(new ColorMatrixColorFilter(cm));
        }
        if (movieMode == MovieMode.LOOP) {
            // start is only called when the drawable is stopped, so a playing loop is not
            // restarted by every setter.
            if (!drawable.isRunning()) {
                drawable.start();
            }
        } else {
            drawable.stop();
            // Rewinding after stop makes STOP always show the first frame, not the frame where
            // playback paused.
            drawable.seekToFrame(0);
        }
    }

    private int getSourceWidth() {
        // The loaded drawable's size wins; the metadata is only a fallback until the drawable
        // exists.
        if (drawable != null) {
            return drawable.getIntrinsicWidth();
        }
        GifAnimationMetaData meta = metaRequest != null ? metaRequest.getOutput(getContext()) : null;
        return meta != null ? meta.getWidth() : 0;
    }

    private int getSourceHeight() {
        if (drawable != null) {
            return drawable.getIntrinsicHeight();
        }
        GifAnimationMetaData meta = metaRequest != null ? metaRequest.getOutput(getContext()) : null;
        return meta != null ? meta.getHeight() : 0;
    }

    @Override
    protected int getContentWidth() {
        return (int) bitmapWidth;
    }

    @Override
    protected int getContentHeight() {
        int sw = getSourceWidth();
        int sh = getSourceHeight();
        // The height keeps the source aspect ratio: width 100 and a 200 x 150 source give 75.
        // Without a known source size the content is square.
        return sw > 0 && sh > 0 ? (int) (bitmapWidth * sh / sw) : (int) bitmapWidth;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (drawable == null) {
            return;
        }
        // Bounds are set on every draw so the GIF is scaled to the current content size.
        drawable.setBounds(0, 0, getContentWidth(), getContentHeight());
        drawable.draw(canvas);
    }

    @Override
    protected boolean verifyDrawable(@NonNull Drawable who) {
        // Accepting the current drawable lets its frame callbacks invalidate this view.
        return who == drawable || super.verifyDrawable(who);
    }
}
