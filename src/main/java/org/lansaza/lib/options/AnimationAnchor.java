/*
 * Picks the point an animation works around, either on the module's own box or on the screen.
 * getAnchor measures the module and writes into a caller-supplied Point, while translateWidth and
 * translateHeight choose x and y separately from that box and the screen size held in the screen
 * state.
 */
package org.lansaza.lib.options;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;

import androidx.annotation.NonNull;

import org.lansaza.lib.KContext;
import org.lansaza.lib.render.view.RotatableView;
import org.lansaza.lib.utils.EnumLabels;
import org.lansaza.lib.utils.Labeled;

public enum AnimationAnchor implements Labeled {
    MODULE_CENTER,
    MODULE_LEFT,
    MODULE_RIGHT,
    MODULE_TOP,
    MODULE_TOP_LEFT,
    MODULE_TOP_RIGHT,
    MODULE_BOTTOM,
    MODULE_BOTTOM_LEFT,
    MODULE_BOTTOM_RIGHT,
    SCREEN_CENTER,
    SCREEN_LEFT,
    SCREEN_RIGHT,
    SCREEN_TOP,
    SCREEN_TOP_LEFT,
    SCREEN_TOP_RIGHT,
    SCREEN_BOTTOM,
    SCREEN_BOTTOM_LEFT,
    SCREEN_BOTTOM_RIGHT;


    /**
     * When rotation is ignored, or the view is not a RotatableView, the box is the view's layout
     * position shrunk by its padding; otherwise it is the rotation helper's bounds, with float
     * edges truncated to int.
     */
    public void getAnchor(KContext.ScreenState ci, @NonNull View self, @NonNull Point target, boolean ignoreRotation) {
        if (ignoreRotation || !(self instanceof RotatableView))
        {
            // Example: left 20, padding 4 on the left and 8 on the right, width 100 gives left 24
            // and content width 88.
            int left = self.getLeft() + self.getPaddingLeft();
            int top = self.getTop() + self.getPaddingTop();
            int width = self.getWidth() - self.getPaddingLeft() - self.getPaddingRight();
            int height = self.getHeight() - self.getPaddingTop() - self.getPaddingBottom();
            target.set(
                    translateWidth(ci.getWidthValue(), left, width),
                    translateHeight(ci.getHeightValue(), top, height)
            );
        } else {
            RectF rect = ((RotatableView) self).getRotationHelper().getBounds();
            target.set(
                    translateWidth(ci.getWidthValue(), (int)rect.left, (int)rect.width()),
                    translateHeight(ci.getHeightValue(), (int)rect.top, (int)rect.height())
            );
        }
    }

    /**
     * Module anchors use the given left and width; screen anchors ignore them and pick 0, half or
     * full screen width. Middles use integer division: left 10, width 101 gives 60. The default
     * matches the right edge.
     */
    public int translateWidth(int screenWidth, int left, int width) {
        switch (this) {
            case MODULE_CENTER:
            case MODULE_TOP:
                return left + width / 2;
            case MODULE_LEFT:
            case MODULE_TOP_LEFT:
            case MODULE_BOTTOM_LEFT:
                return left;
            case MODULE_RIGHT:
            case MODULE_TOP_RIGHT:
            case MODULE_BOTTOM_RIGHT:
                return left + width;
            case MODULE_BOTTOM:
                return left + width / 2;

            case SCREEN_CENTER:
            case SCREEN_TOP:
            case SCREEN_BOTTOM:
                return screenWidth / 2;
            case SCREEN_LEFT:
            case SCREEN_TOP_LEFT:
            case SCREEN_BOTTOM_LEFT:
                return 0;
            case SCREEN_RIGHT:
            case SCREEN_TOP_RIGHT:
            case SCREEN_BOTTOM_RIGHT:
            default:
                return screenWidth;
        }
    }

    /**
     * Same choice on the vertical axis: top, top plus half height, or top plus height for module
     * anchors, and 0, half or full screen height for screen anchors; top 0, height 75 centers at
     * 37.
     */
    public int translateHeight(int screenHeight, int top, int height) {
        switch (this) {
            case MODULE_CENTER:
            case MODULE_LEFT:
            case MODULE_RIGHT:
                return top + height / 2;
            case MODULE_TOP:
            case MODULE_TOP_LEFT:
            case MODULE_TOP_RIGHT:
                return top;
            case MODULE_BOTTOM:
            case MODULE_BOTTOM_LEFT:
            case MODULE_BOTTOM_RIGHT:
                return top + height;

            case SCREEN_CENTER:
            case SCREEN_LEFT:
            case SCREEN_RIGHT:
                return screenHeight / 2;
            case SCREEN_TOP:
            case SCREEN_TOP_LEFT:
            case SCREEN_TOP_RIGHT:
                return 0;
            case SCREEN_BOTTOM:
            case SCREEN_BOTTOM_LEFT:
            case SCREEN_BOTTOM_RIGHT:
            default:
                return screenHeight;
        }
    }

    @Override
    public String label(Context context) {
        return EnumLabels.getLabel(context, this);
    }
}
