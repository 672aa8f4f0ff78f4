/*
 * Lets a layer be configured for effects one value at a time: mode, background and foreground
 * colors, blur radius, and shadow angle and distance. clearTile forces cached results to be drawn
 * again.
 */
package org.lansaza.lib.render.view;

import org.lansaza.lib.options.LayerFx;

/**
 * A layer view that holds child module views and can draw layer effects (blur, shadow) and tiles
 * around them.
 */
public interface ContentView {

    /**
     * Drops the cached effect and tile bitmaps, so they are drawn again from the children.
     */
    void clearTile();

    /**
     * @return true when the view draws its children on its own canvas
     */
    boolean hasOwnCanvas();

    void setFxMode(LayerFx mode);

    void setFxBgColor(int bgColor);

    void setFxFgColor(int fgColor);

    void setFxBlurRadius(float blurRadius);

    void setFxShadowAngle(float fxShadowAngle);

    void setFxShadowDistance(float shadowDistance);
}
