/*
 * Lets callers set the filter kind, strength and color separately; BitmapView rebuilds its paint
 * after each call.
 */
package org.lansaza.lib.render.view;

import org.lansaza.lib.options.BitmapColorFilter;

/**
 * A view that draws its content through a color filter.
 */
public interface ColorFilterHost {

    void setColorFilter(BitmapColorFilter colorFilter);

    /**
     * @param colorFilterAmount the filter strength, 0 to 100
     */
    void setColorFilterAmount(float colorFilterAmount);

    void setColorFilterColor(int colorFilterColor);

    /**
     * @return true when a filter or a reduced opacity is applied while drawing
     */
    boolean isFilterActive();
}
