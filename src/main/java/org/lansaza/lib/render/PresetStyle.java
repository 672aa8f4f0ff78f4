/*
 * Maps each preset style to its rendering abilities and default colors. NORMAL asks the
 * environment type from AppContext for the GL backend, root touch, root visibility and background
 * color, so its answers depend on where the preset runs. NOTIFICATION fixes those answers itself.
 * The module colors and the editor preview background depend on the style alone, and every color
 * is returned as an ARGB color string.
 */
package org.lansaza.lib.render;

import android.content.Context;

import org.lansaza.lib.AppContext;
import org.lansaza.lib.options.PreviewBg;
import org.lansaza.lib.utils.EnumLabels;
import org.lansaza.lib.utils.Labeled;

/**
 * How a preset is shown: NORMAL follows the environment (widget, wallpaper, lockscreen...);
 * NOTIFICATION draws inside a notification, over the system notification background.
 */
public enum PresetStyle implements Labeled {
    NORMAL,
    NOTIFICATION;

    /**
     * @return true when the preset is drawn by the GL engine (the live wallpaper)
     */
    public boolean hasOpenGLBackend() {
        // A NOTIFICATION preset is never drawn by GL, even in an environment that has a GL
        // backend.
        return this == NORMAL && AppContext.getEnvType().hasOpenGLBackend();
    }

    /**
     * @return true when the root layer itself can take touch actions
     */
    public boolean hasRootTouch() {
        // A NOTIFICATION preset always has root touch, whatever the environment reports.
        return this == NOTIFICATION || AppContext.getEnvType().hasRootTouch();
    }

    /**
     * @return true when the root layer offers the visibility option
     */
    public boolean hasRootVisibility() {
        return this == NORMAL && AppContext.getEnvType().hasRootVisibility();
    }

    /**
     * @return the default background color of the preset, as a color string
     */
    public String getDefaultBgColor() {
        // Only NORMAL asks the environment, so the same NORMAL preset can get a different default
        // background in another environment.
        return this == NOTIFICATION ? "#FFFFFFFF" : AppContext.getEnvType().getDefaultPresetBgColor();
    }

    /**
     * @return the default color of texts and paints of new modules, as a color string; dark on
     * the light notification background
     */
    public String getDefaultModuleTextColor() {
        return this == NOTIFICATION ? "#FF333333" : "#FFFFFFFF";
    }

    /**
     * @return the default secondary (background) color of new modules, as a color string
     */
    public String getDefaultModuleBgColor() {
        return this == NOTIFICATION ? "#FFCCCCCC" : "#FF666666";
    }

    /**
     * @return the editor preview background that fits the style
     */
    public PreviewBg getDefaultPreviewBg() {
        return this == NOTIFICATION ? PreviewBg.WHITE : PreviewBg.DK_GRAY;
    }

    @Override
    public String label(Context context) {
        // The label comes from EnumLabels, which looks it up for this constant, so the Labeled
        // interface is satisfied without a per-constant string.
        return EnumLabels.getLabel(context, this);
    }
}
