/*
 * Stacks children on top of one another inside its padding, sizing itself to the largest child
 * plus its margins and placing each child by its own gravity. onMeasure measures every non-GONE
 * child and keeps the largest margin-inclusive size. When either incoming spec is not EXACTLY and
 * two or more children are match_parent, it measures those children again against the size it just
 * settled. onLayout then passes the measured sizes to layoutChildren, which turns each child's
 * gravity and margins into a position. The accessibility overrides report nothing for the
 * container itself, and LayoutParams carries the per-child gravity, with -1 meaning unset.
 */
package org.lansaza.lib.render.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * The RemoteView annotation marks this class as one that RemoteViews may inflate.
 */
@RemoteViews.RemoteView
public class FlatLayout extends ViewGroup {

    /**
     * Holds the children from the current onMeasure pass that are match_parent in either
     * dimension. It is cleared at the start of every pass and only filled when the incoming specs
     * are not both EXACTLY.
     */
    private final ArrayList<View> matchParentChildren = new ArrayList<>(1);
    /**
     * Used when a child's gravity is -1. START resolves to LEFT in left-to-right layouts and to
     * RIGHT in right-to-left ones.
     */
    private static final int DEFAULT_GRAVITY = Gravity.TOP | Gravity.START;

    public FlatLayout(Context context) {
        super(context);
    }


    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // ViewGroup calls this when added params fail checkLayoutParams. Converting them is what
        // keeps the unchecked casts in onMeasure and layoutChildren from failing.
        return new FlatLayout.LayoutParams(p);
    }

    public FlatLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlatLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only this class's own LayoutParams pass, so every child that reaches measure or layout
        // carries the gravity field.
        return p instanceof FlatLayout.LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without params fill both dimensions. In a parent without exact specs,
        // each such child is collected for the second measure pass.
        return new FlatLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Returns a new set of layout parameters based on the supplied attributes set.
     *
     * @param attrs the attributes to build the layout parameters from
     * @return an FlatLayout.LayoutParams instance
     */
    @Override
    public FlatLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Inflated children start with gravity -1, so they fall back to DEFAULT_GRAVITY during
        // layout.
        return new FlatLayout.LayoutParams(getContext(), attrs);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onInitializeAccessibilityEvent(@NonNull AccessibilityEvent event) {
        // Reports nothing to accessibility services
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onInitializeAccessibilityNodeInfo(@NonNull AccessibilityNodeInfo info) {
        // Reports nothing to accessibility services
    }

    /**
     * Ensure that the view is not considered important for accessibility
     *
     * @return False
     */
    @Override
    public boolean isImportantForAccessibility() {
        return false;
    }

    /**
     * This view never reports accessibility focus.
     *
     * @return false
     */
    @Override
    public boolean isAccessibilityFocused() {
        return false;
    }

    /**
     * Ensure that the view does not delay pressed state
     *
     * @return False
     */
    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    /**
     * Positions every non-GONE child using the sizes from the last onMeasure, so it must run after
     * measurement. Coordinates are relative to this view: the box runs from paddingLeft to right -
     * left - paddingRight, and likewise vertically. When forceLeftGravity is set, RIGHT-gravity
     * children take the LEFT placement.
     */
    void layoutChildren(int left, int top, int right, int bottom, boolean forceLeftGravity) {
        final int count = getChildCount();

        final int parentLeft = getPaddingLeft();
        final int parentRight = right - left - getPaddingRight();

        final int parentTop = getPaddingTop();
        final int parentBottom = bottom - top - getPaddingBottom();

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child == null) {
                continue;
            }
            if (child.getVisibility() != GONE) {
                final FlatLayout.LayoutParams lp =
                        (FlatLayout.LayoutParams) child.getLayoutParams();

                final int width = child.getMeasuredWidth();
                final int height = child.getMeasuredHeight();

                int childLeft;
                int childTop;
                int gravity = lp.gravity;
                // -1 is the unset marker that most LayoutParams constructors store.
                if (gravity == -1) {
                    gravity = DEFAULT_GRAVITY;
                }

                final int layoutDirection = getLayoutDirection();
                // Horizontal placement uses the absolute gravity so that START and END follow the
                // layout direction. Vertical gravity is read from the raw value because direction
                // does not affect it.
                final int absoluteGravity = Gravity.getAbsoluteGravity(gravity, layoutDirection);
                final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;

                switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.CENTER_HORIZONTAL:
                    // Centres the child in the padded width, then shifts it by the margin
                    // difference. Example: parentLeft 0, parentRight 100, width 40, leftMargin 10,
                    // rightMargin 0 gives 0 + 30 + 10 = 40.
                    childLeft = parentLeft + (parentRight - parentLeft - width) / 2 +
                            lp.leftMargin - lp.rightMargin;
                    break;
                case Gravity.RIGHT:
                    // With forceLeftGravity set, control falls through to the LEFT placement
                    // instead.
                    if (!forceLeftGravity) {
                        childLeft = parentRight - width - lp.rightMargin;
                        break;
                    }
                    // fall through
                case Gravity.LEFT:
                // LEFT and any unmatched horizontal value pin the child to the left padding plus
                // its left margin.
                default:
                    childLeft = parentLeft + lp.leftMargin;
                    break;
                }

                switch (verticalGravity) {
                case Gravity.CENTER_VERTICAL:
                    // Works like the horizontal centring. Example: height 100, child 20, topMargin
                    // 0, bottomMargin 10 gives 40 - 10 = 30.
                    childTop = parentTop + (parentBottom - parentTop - height) / 2 +
                            lp.topMargin - lp.bottomMargin;
                    break;
                case Gravity.BOTTOM:
                    childTop = parentBottom - height - lp.bottomMargin;
                    break;
                case Gravity.TOP:
                default:
                    // TOP, no vertical gravity, and any unmatched value place the child at the top
                    // padding plus its top margin.
                    childTop = parentTop + lp.topMargin;
                    break;
                }

                // The child keeps its measured size; it is neither stretched nor clipped to the
                // padded box.
                child.layout(childLeft, childTop, childLeft + width, childTop + height);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Passing false means RIGHT gravity is honoured during normal layout.
        layoutChildren(left, top, right, bottom, false /* no force left gravity */);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();

        // The second pass is only needed when this view's own size is not fixed in both
        // dimensions. Only then can the final size differ from the spec the match_parent children
        // saw in the first pass.
        final boolean measureMatchParentChildren =
                MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY ||
                        MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY;

        matchParentChildren.clear();

        int maxHeight = 0;
        int maxWidth = 0;
        int childState = 0;

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child == null) {
                continue;
            }
            if (child.getVisibility() != GONE) {
                // Margins are honoured here and counted in the max size below, so a child's
                // margins enlarge this view.
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                final FlatLayout.LayoutParams lp = (FlatLayout.LayoutParams) child.getLayoutParams();
                maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
                maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
                // Merges each child's too-small flags so resolveSizeAndState can report them. The
                // height flags are shifted into the height state position in the call below.
                childState = combineMeasuredStates(childState, child.getMeasuredState());
                if (measureMatchParentChildren) {
                    if (lp.width == LayoutParams.MATCH_PARENT || lp.height == LayoutParams.MATCH_PARENT) {
                        matchParentChildren.add(child);
                    }
                }
            }
        }

        // Account for padding too
        maxWidth += getPaddingLeft() + getPaddingRight();
        maxHeight += getPaddingTop() + getPaddingBottom();

        // Check against our minimum height and width
        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
        maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());

        // resolveSizeAndState returns the spec size under EXACTLY and the smaller of wanted and
        // limit under AT_MOST. When the wanted size exceeds the limit, it adds
        // MEASURED_STATE_TOO_SMALL.
        setMeasuredDimension(resolveSizeAndState(maxWidth, widthMeasureSpec, childState),
                resolveSizeAndState(maxHeight, heightMeasureSpec,
                        childState << MEASURED_HEIGHT_STATE_SHIFT));

        count = matchParentChildren.size();
        // Re-measures only when at least two children are match_parent; a single one keeps its
        // first-pass measurement.
        if (count > 1) {
            for (int i = 0; i < count; i++) {
                final View child = matchParentChildren.get(i);
                final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                final int childWidthMeasureSpec;
                if (lp.width == LayoutParams.MATCH_PARENT) {
                    // The child fills this view's final measured width minus padding exactly, with
                    // no margin subtracted. Example: a measured width of 200 with 10 padding on
                    // each side gives an exact 180.
                    final int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();

                    childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                } else {
                    // A dimension that is not match_parent is resolved from the original spec and
                    // padding, without the margin term used in the first pass.
                    childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec,
                            getPaddingLeft() + getPaddingRight(), lp.width);
                }
                final int childHeightMeasureSpec;
                if (lp.height == LayoutParams.MATCH_PARENT) {
                    final int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

                    childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
                } else {
                    childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec,
                            getPaddingTop() + getPaddingBottom(), lp.height);
                }

                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }
        }
    }

    /**
     * Per-child layout information associated with FlatLayout.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        /**
         * The gravity to apply with the View to which these layout parameters
         * are associated.
         */
        public int gravity;

        /**
         * Margins and size come from the attributes; gravity is not read from them and starts at
         * -1.
         */
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            this.gravity = -1;
        }

        public LayoutParams(int width, int height) {
            super(width, height);
            this.gravity = -1;
        }

        /**
         * This is the only constructor that sets an explicit gravity at creation.
         */
        public LayoutParams(int width, int height, int gravity) {
            super(width, height);
            this.gravity = gravity;
        }

        /**
         * This is the only copy constructor that carries gravity over; the other conversions leave
         * it at -1.
         */
        public LayoutParams(LayoutParams source) {
            super(source);
            this.gravity = -1;
            this.gravity = source.gravity;
        }

        /**
         * Copies only width and height, which is all ViewGroup.LayoutParams carries; gravity
         * starts unset.
         */
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            this.gravity = -1;
        }

        /**
         * Copies width, height and margins; gravity starts unset.
         */
        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
            this.gravity = -1;
        }
    }

}
