/*
 * Enumerates how a layer's image is tiled and turns each choice into a pair of Shader.TileMode
 * values, one per axis. The predicate methods sort the constants by axis and by mirror or repeat.
 * getTileModeX and getTileModeY combine those predicates, so a shader can be built from the two
 * results. label takes its display text from EnumLabels.
 */
package org.lansaza.lib.options;

import android.content.Context;
import android.graphics.Shader;

import org.lansaza.lib.utils.EnumLabels;
import org.lansaza.lib.utils.Labeled;

public enum LayerTileMode implements Labeled {
    NORMAL,
    REPEAT_HORIZONTAL,
    REPEAT_VERTICAL,
    REPEAT_LEFT,
    REPEAT_RIGHT,
    REPEAT,
    MIRROR_HORIZONTAL,
    MIRROR_VERTICAL,
    MIRROR_LEFT,
    MIRROR_RIGHT,
    MIRROR;

    public boolean isLeft() {
        return this == REPEAT_LEFT || this == MIRROR_LEFT;
    }

    public boolean isRight() {
        return this == REPEAT_RIGHT || this == MIRROR_RIGHT;
    }

    public boolean isVertical() {
        return this == MIRROR_VERTICAL || this == REPEAT_VERTICAL;
    }

    public boolean isHorizontal() {
        return this == MIRROR_HORIZONTAL || this == REPEAT_HORIZONTAL;
    }

    /**
     * The LEFT and RIGHT variants count as full, so both axis getters treat them the same as plain
     * REPEAT or MIRROR.
     */
    public boolean isFull() {
        return this == MIRROR || this == REPEAT || isLeft() || isRight();
    }

    public boolean isMirror() {
        return this == MIRROR || this == MIRROR_HORIZONTAL || this == MIRROR_VERTICAL || this == MIRROR_LEFT || this == MIRROR_RIGHT;
    }

    public boolean isRepeat() {
        return this == REPEAT || this == REPEAT_HORIZONTAL || this == REPEAT_VERTICAL || this == REPEAT_LEFT || this == REPEAT_RIGHT;
    }

    /**
     * Tiles along X only for full or horizontal modes. For example, REPEAT_VERTICAL fails the
     * first test and clamps, while MIRROR_LEFT passes and returns MIRROR. NORMAL belongs to
     * neither group and always clamps.
     */
    public Shader.TileMode getTileModeX() {
        if (isFull() || isHorizontal()) {
            if (isMirror()) {
                return Shader.TileMode.MIRROR;
            }
            if (isRepeat()) {
                return Shader.TileMode.REPEAT;
            }
        }
        return Shader.TileMode.CLAMP;
    }

    public Shader.TileMode getTileModeY() {
        if (isFull() || isVertical()) {
            if (isMirror()) {
                return Shader.TileMode.MIRROR;
            }
            if (isRepeat()) {
                return Shader.TileMode.REPEAT;
            }
        }
        return Shader.TileMode.CLAMP;
    }

    @Override
    public String label(Context context) {
        return EnumLabels.getLabel(context, this);
    }
}
