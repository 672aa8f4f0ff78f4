/*
 * Turns a raw touch at pixel coordinates into module actions. It fetches the context's root
 * module, lets that root hit-test the point, then runs every touch event the root returns. The two
 * rectangles are scratch space handed to the root on each call. Because of that, onTouch is
 * synchronized so that two touches never fill them at once.
 */
package org.lansaza.lib.render;

import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import org.lansaza.lib.AppLog;
import org.lansaza.lib.KContext;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.options.TouchType;
import org.lansaza.lib.render.view.RenderBounds;

/**
 * Runs the touch actions of the modules hit at a point of the preset of a context (for the
 * wallpaper, which gets raw touches).
 */
public class TouchListener {

    private final KContext context;
    /**
     * Scratch rectangles passed to the root's hit test on every call instead of new ones; they are
     * the state the lock in onTouch guards.
     */
    private final RectF touchArea = new RectF();
    private final Rect viewBounds = new Rect();
    private boolean debugEnabled;

    public TouchListener(@NonNull KContext context) {
        this.context = context;
    }

    /** Sets whether each touch action that runs is logged. */
    public TouchListener setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
        return this;
    }

    /**
     * Finds the top-most module with a touch action of the given type at x, y and runs its
     * actions.
     *
     * @param flags gets the updates the actions caused
     * @return true when an action ran
     */
    public synchronized boolean onTouch(int x, int y, @NonNull TouchType touchType, @NonNull UpdateFlags flags) {
        // Only a RootLayerModule can be hit-tested; any other module, or none, means the touch is
        // not handled.
        RenderModule module = context.getRenderModule(null);
        if (!(module instanceof RootLayerModule)) {
            return false;
        }
        RootLayerModule root = (RootLayerModule) module;
        RenderBounds bounds = root.getRootView();
        // A root without a view has no bounds to test against, so the touch is not handled.
        if (bounds == null) {
            return false;
        }
        TouchEvent[] events = root.onTouch(touchArea, viewBounds, x, y, bounds, touchType);
        if (events == null) {
            return false;
        }
        boolean handled = false;
        for (TouchEvent event : events) {
            if (debugEnabled) {
                AppLog.info("TouchListener", touchType + " at " + x + "," + y + ": " + event);
            }
            // The OR keeps running the remaining events after one has handled the touch; the
            // result is true if any event returned true.
            handled |= event.execute3(flags, null, false);
        }
        return handled;
    }
}
