/*
 * Lists preview aspect ratios and resizes a point so that its long side equals the chosen ratio
 * times its short side.
 */
package org.lansaza.lib.options;

import android.content.Context;
import android.graphics.Point;

import org.lansaza.lib.utils.EnumLabels;
import org.lansaza.lib.utils.Labeled;

public enum PreviewRatio implements Labeled {
    DEFAULT,
    F_16_9,
    F_16_10,
    F_18_9,
    F_4_3,
    F_3_2,
    F_195_9;

    /**
     * DEFAULT yields 1 here, but fitToRatio returns before it ever asks for a ratio.
     */
    private float getTargetRatio() {
        switch (this) {
            case F_16_9:
                return 16f / 9f;
            case F_16_10:
                return 16f / 10f;
            case F_18_9:
                return 18f / 9f;
            case F_4_3:
                return 4f / 3f;
            case F_3_2:
                return 3f / 2f;
            case F_195_9:
                return 19.5f / 9f;
            default:
                return 1f;
        }
    }

    /**
     * Mutates and returns the same Point. The long side becomes target times the short side,
     * because (l / n) * target * n reduces to target * l. For example, 1080x1920 with F_4_3
     * becomes 1080x1440. A square point is treated as portrait, and the result is truncated to
     * int.
     */
    public Point fitToRatio(Point p) {
        if (this == DEFAULT) {
            return p;
        }
        int x = p.x;
        int y = p.y;
        boolean isRotated = x > y;
        float l = ((float) (isRotated ? y : x));
        float n = ((float) (isRotated ? x : y));
        float sr = n / l;
        float r = (1f / sr) * getTargetRatio() * n;
        p.set((int) (isRotated ? r : l), (int) (isRotated ? l : r));
        return p;
    }

    @Override
    public String label(Context context) {
        if (this != DEFAULT) {
            // Drops the "f_" prefix and turns underscores into slashes, so F_16_9 gives "16/9" and
            // F_195_9 gives "195/9".
            return this.toString().toLowerCase().substring(2).replace("_", "/");
        }
        return EnumLabels.getLabel(context, this);
    }
}
