/*
 * Draws the editor's root module into this view and handles taps on it; the root is fetched from
 * the editor on each use rather than stored. Setters change flags that onDraw reads, and most
 * invalidate so the next frame uses them; setScreen and refresh lay the root out again, and update
 * re-evaluates its modules for given flags. onDraw clips, fills, optionally zooms to or isolates
 * the single selected module, then outlines the selection. Taps become touch events that run only
 * when the callbacks are a PreviewEventHandler that approves each one.
 */
package org.lansaza.lib.editor.preview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.editor.EditorInstance;
import org.lansaza.lib.options.PreviewBg;
import org.lansaza.lib.options.TouchType;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.render.RootLayerModule;
import org.lansaza.lib.render.TouchEvent;

/**
 * Draws the preset open in the editor, at the size of this view, over the chosen background, and
 * outlines the selected modules. A tap reaches the preset's touch actions, which the host may run
 * or only report.
 */
public class PreviewView extends View {

    @Nullable
    private PreviewViewCallbacks callbacks;
    @NonNull
    private PreviewBg previewBg = PreviewBg.DK_GRAY;
    private boolean lockPreview = false;
    private boolean autoZoom = false;
    private boolean hideUnselected = false;
    private boolean circleMask = false;
    private boolean detached = false;
    private boolean disableAnimations = false;
    /**
     * Never null: the setters replace null with an empty array.
     */
    @NonNull
    private RenderModule[] selection = new RenderModule[0];
    /** The root drawn last: a new root, after a load, is laid out again before it draws. */
    @Nullable
    private RootLayerModule drawnRoot = null;
    private final Paint selectionPaint = new Paint();
    /**
     * Scratch objects reused on every draw and touch, so these paths allocate nothing.
     */
    private final Path maskPath = new Path();
    private final Rect bounds = new Rect();
    private final RectF touchArea = new RectF();
    private final Rect viewBounds = new Rect();

    public PreviewView(Context context) {
        this(context, null);
    }

    public PreviewView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setColor(Color.RED);
        selectionPaint.setStrokeWidth(2f);
    }

    /** The root of the preset open in the editor, or null before the first load. */
    @Nullable
    protected RootLayerModule getRoot() {
        // The editor's module for a null id is taken as the root; the cast assumes it is a
        // RootLayerModule.
        return (RootLayerModule) EditorInstance.getInstance(getContext()).getRenderModule(null);
    }

    public void setPreviewViewCallbacks(@Nullable PreviewViewCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void setPreviewBg(@NonNull PreviewBg previewBg) {
        this.previewBg = previewBg;
        invalidate();
    }

    /** A locked preview passes no touch to the preset. */
    public void setLockPreview(boolean lockPreview) {
        // No redraw: locking changes only touch handling.
        this.lockPreview = lockPreview;
    }

    /** Zooms on the selected module, when it is not the root. */
    public void setAutoZoom(boolean autoZoom) {
        this.autoZoom = autoZoom;
        invalidate();
    }

    /** Draws only the selected module, when it is not the root. */
    public void setHideUnselected(boolean hideUnselected) {
        this.hideUnselected = hideUnselected;
        invalidate();
    }

    /** Clips the preview to a circle, as a round screen shows it. */
    public void setCircleMask(boolean circleMask) {
        this.circleMask = circleMask;
        invalidate();
    }

    public void setDisableAnimations(boolean disableAnimations) {
        this.disableAnimations = disableAnimations;
        invalidate();
    }

    protected boolean isDisableAnimations() {
        return disableAnimations;
    }

    /** A detached preview, while its page is paused, neither updates nor draws the preset. */
    public void setDetached(boolean detached) {
        this.detached = detached;
        // Only attaching redraws; a detached view would draw just the background anyway.
        if (!detached) {
            invalidate();
        }
    }

    protected boolean isDetached() {
        return detached;
    }

    public void setSelection(@Nullable RenderModule module) {
        setSelection(module != null ? new RenderModule[]{module} : new RenderModule[0]);
    }

    public void setSelection(@Nullable RenderModule[] modules) {
        selection = modules != null ? modules : new RenderModule[0];
        invalidate();
    }

    /** Sets the size the preset is laid out at, and lays it out again. */
    public void setScreen(int width, int height) {
        // The screen state reports whether the size changed; an unchanged size skips the relayout.
        if (EditorInstance.getInstance(getContext()).getScreenState().setSize(width, height)) {
            refresh();
        }
    }

    /** Lays the preset out again and redraws it. */
    public void refresh() {
        RootLayerModule root = getRoot();
        if (root != null) {
            root.relayout();
            // Marks this root as laid out, so onDraw does not lay it out a second time.
            drawnRoot = root;
        }
        invalidate();
    }

    /** Updates the preset's modules for the flags, and redraws what changed. */
    public void update(@NonNull UpdateFlags flags) {
        RootLayerModule root = getRoot();
        // A detached view or an unchanged preset gives no redraw.
        if (root != null && !detached && root.update(flags)) {
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (callbacks != null) {
            callbacks.onPreviewSizeChanged(w, h);
        }
    }

    /** The single selected module when it is not the root, else null. */
    @Nullable
    private View getSelectedView(@NonNull RootLayerModule root) {
        // Several selected, the root itself, or a module without a view: there is no zoom or
        // isolation target.
        if (selection.length == 1 && selection[0] != root && selection[0].getView() != null) {
            return selection[0].getView();
        }
        return null;
    }

    /** Sets bounds to the view's rect in the root view's coordinates. */
    private void boundsOf(@NonNull View view, @NonNull View rootView) {
        int left = 0;
        int top = 0;
        View v = view;
        // Adds each ancestor's offset up to the root view; if the root view is not an ancestor, it
        // sums to the top of the hierarchy. A view at (10,20) in a group at (100,50) under the
        // root starts at (110,70).
        while (v != null && v != rootView) {
            left += v.getLeft();
            top += v.getTop();
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        bounds.set(left, top, left + view.getWidth(), top + view.getHeight());
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        if (circleMask) {
            maskPath.reset();
            // A circle of half the smaller side, centred: 400x300 gives radius 150 at (200,150).
            // Clipping before the save keeps the mask on the outlines too.
            maskPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
            canvas.clipPath(maskPath);
        }
        // ALPHA fills nothing, leaving whatever is beneath showing.
        if (previewBg != PreviewBg.ALPHA) {
            canvas.drawColor(previewBg.getBgColor());
        }
        RootLayerModule root = getRoot();
        // The background and mask still draw when there is nothing to show.
        if (root == null || detached || root.getRootView() == null) {
            return;
        }
        if (root != drawnRoot) {
            root.relayout();
            drawnRoot = root;
        }
        View selected = getSelectedView(root);
        canvas.save();
        if (selected != null && (autoZoom || hideUnselected)) {
            boundsOf(selected, root.getRootView());
            // A zero width or height would divide by zero, so such a view is drawn unzoomed.
            if (autoZoom && bounds.width() > 0 && bounds.height() > 0) {
                // Fits the selected bounds in the view while keeping the aspect: a 1000x500 view
                // and 200x100 bounds give scale 5; translating by the bounds' corner then puts the
                // module at the origin.
                float scale = Math.min((float) getWidth() / bounds.width(), (float) getHeight() / bounds.height());
                canvas.scale(scale, scale);
                canvas.translate(-bounds.left, -bounds.top);
            }
            if (hideUnselected) {
                // With zoom this cancels the earlier shift, leaving only the scale, so the module
                // sits enlarged at the origin; without zoom it moves to the module's place in the
                // layout. Only that view is drawn.
                canvas.translate(bounds.left, bounds.top);
                selected.draw(canvas);
            } else {
                root.drawRootView(canvas);
            }
        } else {
            root.drawRootView(canvas);
        }
        canvas.restore();
        // Outlines are in unscaled coordinates, so they are left out while zoom is on.
        if (!autoZoom) {
            for (RenderModule module : selection) {
                if (module != root && module.getView() != null) {
                    boundsOf(module.getView(), root.getRootView());
                    canvas.drawRect(bounds, selectionPaint);
                }
            }
        }
    }

    /**
     * A tap finds the preset's touch actions at that point; the host, when it handles preview
     * events, says which of them run here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        RootLayerModule root = getRoot();
        if (lockPreview || root == null || root.getRootView() == null) {
            // Locked or empty: ordinary View handling, with no touch actions.
            return super.onTouchEvent(event);
        }
        // Only the lift of a finger counts as a tap; every action is consumed so the view keeps
        // receiving the gesture up to it.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            TouchEvent[] events = root.onTouch(touchArea, viewBounds, (int) event.getX(), (int) event.getY(),
                    root.getRootView(), TouchType.SINGLE_TAP);
            if (events != null && callbacks instanceof PreviewEventHandler) {
                UpdateFlags flags = new UpdateFlags();
                for (TouchEvent touchEvent : events) {
                    // The host decides per event; events it rejects are found but not run, and one
                    // flag set gathers what the approved ones change.
                    if (((PreviewEventHandler) callbacks).onTouchAction(touchEvent)) {
                        touchEvent.execute3(flags, null, false);
                    }
                }
                update(flags);
            }
            // Reports the tap as a click, which accessibility services rely on.
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
