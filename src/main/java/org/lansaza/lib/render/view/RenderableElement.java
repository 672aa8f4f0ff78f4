/*
 * Contract for drawing onto a canvas within bounds, plus markup and redraw queries.
 */
package org.lansaza.lib.render.view;

import android.graphics.Canvas;

public interface RenderableElement {

    void draw2(Canvas canvas, RenderBounds renderBounds, RenderParams renderParams);

    boolean hasBlockMarkup();

    boolean needsRedraw();
}
