/*
 * Builds one Path for the configured shape, in a box of the object size at the origin, and draws
 * it with the paint supplied by PaintView. The path is cached: every setter that changes geometry
 * calls invalidateLayout, which marks the path dirty, and measure or drawText rebuilds it before
 * use. Setters ignore nulls and unchanged values, so setting the same values again does not
 * trigger a layout. Rounded corners come from the path itself for round rects, or otherwise from a
 * CornerPathEffect put on the shared paint at draw time.
 */
package org.lansaza.lib.render.view;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.core.graphics.PathParser;

import org.lansaza.lib.AppLog;
import org.lansaza.lib.KContext;
import org.lansaza.lib.options.PathScaleMode;
import org.lansaza.lib.options.Shape;

/**
 * View drawing one shape (square, circle, rect, oval, triangles, hexagon, slice, arc, squircle or
 * an SVG path) with the paint of {@link PaintView}.
 */
@SuppressLint("ViewConstructor")
public class ShapeView extends PaintView {

    private static final String TAG = AppLog.tagFor(ShapeView.class);

    private Shape shapeType = Shape.SQUARE;
    private float shapeWidth = 100f;
    private float shapeHeight = 100f;
    private float shapeCorners = 0f;
    private float shapeAngle = 90f;
    private PathScaleMode pathScaleMode = PathScaleMode.AUTO;
    private String svgPath = null;

    private final Path path = new Path();
    /**
     * The box that buildPath sets; buildSvgPath scales the parsed path into it.
     */
    private final RectF rect = new RectF();
    private final Matrix matrix = new Matrix();
    /**
     * Starts as true, so the first measure or draw builds the path.
     */
    private boolean pathDirty = true;

    public ShapeView(KContext ctx, boolean onRoot) {
        super(ctx, onRoot);
    }

    public Shape getShapeType() {
        return shapeType;
    }

    public void setShapeType(Shape shapeType) {
        if (shapeType != null && this.shapeType != shapeType) {
            this.shapeType = shapeType;
            invalidateLayout();
        }
    }

    public float getShapeWidth() {
        return shapeWidth;
    }

    public void setShapeWidth(float shapeWidth) {
        if (this.shapeWidth != shapeWidth) {
            this.shapeWidth = shapeWidth;
            invalidateLayout();
        }
    }

    public float getShapeHeight() {
        return shapeHeight;
    }

    public void setShapeHeight(float shapeHeight) {
        if (this.shapeHeight != shapeHeight) {
            this.shapeHeight = shapeHeight;
            invalidateLayout();
        }
    }

    public float getShapeCorners() {
        return shapeCorners;
    }

    public void setShapeCorners(float shapeCorners) {
        if (this.shapeCorners != shapeCorners) {
            this.shapeCorners = shapeCorners;
            invalidateLayout();
        }
    }

    /**
     * @return the angle in degrees of a slice or an arc
     */
    public float getShapeAngle() {
        return shapeAngle;
    }

    public void setShapeAngle(float shapeAngle) {
        if (this.shapeAngle != shapeAngle) {
            this.shapeAngle = shapeAngle;
            invalidateLayout();
        }
    }

    /**
     * @param svgPath the path data (as in an SVG "d" attribute) drawn by the PATH shape
     */
    public void setShapeSvgPath(String svgPath) {
        // A null-aware comparison, so moving between null and text counts as a change, while
        // passing the same string again does not.
        if (svgPath == null ? this.svgPath != null : !svgPath.equals(this.svgPath)) {
            this.svgPath = svgPath;
            invalidateLayout();
        }
    }

    public void setPathScaleMode(PathScaleMode pathScaleMode) {
        if (pathScaleMode != null && this.pathScaleMode != pathScaleMode) {
            this.pathScaleMode = pathScaleMode;
            invalidateLayout();
        }
    }

    @Override
    protected void invalidateLayout() {
        // The path is marked dirty before the parent's handling, so whichever of measure or
        // drawText runs next rebuilds it with the new values.
        pathDirty = true;
        super.invalidateLayout();
    }

    @Override
    public float getObjectWidth() {
        // Negative widths are clamped to an empty box.
        return Math.max(0f, shapeWidth);
    }

    @Override
    public float getObjectHeight() {
        // Symmetric or fixed-size shapes use the width as their height and ignore shapeHeight, so
        // one set to 100 by 40 gets a 100 by 100 box.
        return shapeType.isSymmetric() || shapeType.hasStaticSize() ? getObjectWidth() : Math.max(0f, shapeHeight);
    }

    @Override
    protected void measure() {
        if (pathDirty) {
            buildPath();
        }
    }

    @Override
    protected void drawText(Canvas canvas) {
        if (pathDirty) {
            buildPath();
        }
        // Rounded corners of shapes with straight sides other than rects come from the paint.
        boolean pathCorners = shapeCorners > 0 && shapeType.hasRoundedCorners() && !shapeType.hasNativeRoundedCorners();
        // Because the paint is shared, the effect is set or cleared on every draw, and a new
        // CornerPathEffect is created each time.
        getPaint().setPathEffect(pathCorners ? new CornerPathEffect(shapeCorners) : null);
        canvas.drawPath(path, getPaint());
    }

    /**
     * Builds the shape path in a box of the object size at the origin.
     */
    private void buildPath() {
        // Cleared first, so a path that fails to parse still counts as built and is not parsed
        // again until a setter changes something.
        pathDirty = false;
        path.reset();
        float w = getObjectWidth();
        float h = getObjectHeight();
        rect.set(0, 0, w, h);
        switch (shapeType) {
            case SQUARE:
            case RECT:
                if (shapeCorners > 0) {
                    path.addRoundRect(rect, shapeCorners, shapeCorners, Path.Direction.CW);
                } else {
                    path.addRect(rect, Path.Direction.CW);
                }
                break;
            case CIRCLE:
                // The radius is half the width; in a box as tall as it is wide, the circle fills
                // it.
                path.addCircle(w / 2f, h / 2f, w / 2f, Path.Direction.CW);
                break;
            case OVAL:
                path.addOval(rect, Path.Direction.CW);
                break;
            case TRIANGLE:
                // The apex sits at the top middle and the base runs along the bottom.
                path.moveTo(w / 2f, 0);
                path.lineTo(w, h);
                path.lineTo(0, h);
                path.close();
                break;
            case RTRIANGLE:
                // The right angle sits at the bottom-left corner.
                path.moveTo(0, 0);
                path.lineTo(w, h);
                path.lineTo(0, h);
                path.close();
                break;
            case EXAGON: {
                float cx = w / 2f;
                float cy = h / 2f;
                // The smaller side sets the radius, so the hexagon fits in the box. Vertices start
                // at -90 degrees, the top, and follow every 60 degrees; a 100 box gives (50, 0),
                // then about (93.3, 25).
                float r = Math.min(w, h) / 2f;
                for (int i = 0; i < 6; i++) {
                    double a = Math.toRadians(60 * i - 90);
                    float x = cx + (float) (Math.cos(a) * r);
                    float y = cy + (float) (Math.sin(a) * r);
                    if (i == 0) {
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                }
                path.close();
                break;
            }
            case SLICE:
                // The path starts at the centre, and arcTo adds a line out to the arc's start at
                // the top. The arc sweeps shapeAngle degrees clockwise before close returns to the
                // centre, so 90 gives the top-right quarter.
                path.moveTo(w / 2f, h / 2f);
                path.arcTo(rect, -90, shapeAngle);
                path.close();
                break;
            case ARC:
                // The same start and sweep as the slice, but open and without the centre point.
                path.addArc(rect, -90, shapeAngle);
                break;
            case SQUIRCLE:
                buildSquircle(w, h);
                break;
            case PATH:
                buildSvgPath(w, h);
                break;
        }
    }

    /**
     * A superellipse (|x|^4 + |y|^4 = 1) filling the box.
     */
    private void buildSquircle(float w, float h) {
        float cx = w / 2f;
        float cy = h / 2f;
        // 72 segments, one every 5 degrees; i runs up to steps, so the last point repeats the
        // first.
        int steps = 72;
        for (int i = 0; i <= steps; i++) {
            double t = 2 * Math.PI * i / steps;
            double c = Math.cos(t);
            double s = Math.sin(t);
            // The signed square root of cos and sin gives x^4 + y^4 = cos^2 + sin^2 = 1 on the
            // unit shape, which is then scaled by half the width and half the height.
            float x = cx + (float) (Math.signum(c) * Math.sqrt(Math.abs(c)) * cx);
            float y = cy + (float) (Math.signum(s) * Math.sqrt(Math.abs(s)) * cy);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
    }

    /**
     * Parses the SVG path and scales it into the box: AUTO stretches it to the box, CENTER_FIT
     * keeps its proportions, centred. An invalid path draws nothing.
     */
    private void buildSvgPath(float w, float h) {
        // Null or blank data leaves the path empty.
        if (svgPath == null || svgPath.trim().isEmpty()) {
            return;
        }
        Path parsed;
        try {
            parsed = PathParser.createPathFromPathData(svgPath.trim());
        } catch (RuntimeException e) {
            AppLog.warn(TAG, "Invalid path: " + e.getMessage());
            return;
        }
        if (parsed == null) {
            return;
        }
        RectF bounds = new RectF();
        parsed.computeBounds(bounds, true);
        // A path with no extent in one direction, such as a straight horizontal line, cannot be
        // scaled rect to rect, so it is copied unscaled.
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            path.set(parsed);
            return;
        }
        matrix.reset();
        if (pathScaleMode == PathScaleMode.CENTER_FIT) {
            // CENTER keeps the aspect ratio and centres the path. A 24 by 24 path in a 100 by 50
            // box scales by 50 / 24 and shifts 25 to the right, while FILL would stretch x by 100
            // / 24.
            matrix.setRectToRect(bounds, rect, Matrix.ScaleToFit.CENTER);
        } else {
            matrix.setRectToRect(bounds, rect, Matrix.ScaleToFit.FILL);
        }
        // Writes the scaled copy straight into the cached path.
        parsed.transform(matrix, path);
    }
}
