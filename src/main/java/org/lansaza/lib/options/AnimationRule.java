/*
 * Decides how strongly an animation applies to an item at a given screen offset: getDistance
 * measures the gap to the current scroll position, isActive says whether the rule applies, and
 * getAmount turns the gap into a percentage.
 */
package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.KContext;
import org.lansaza.lib.utils.EnumLabels;
import org.lansaza.lib.utils.Labeled;

public enum AnimationRule implements Labeled {
    CENTER,
    BEFORE_CENTER,
    UP_TO_CENTER,
    FROM_CENTER,
    AFTER_CENTER;

    /**
     * Example: scroll offset 1.5, step 1, item offset 1 gives distance 0.5.
     */
    private static float getDistance(int offset, KContext.ScreenState ci, boolean isVertical) {
        if (isVertical) {
            return ci.getOffsetYValue() - ((float) offset * ci.getStepYValue());
        }
        return ci.getOffsetXValue() - ((float) offset * ci.getStepXValue());
    }

    public float getAmount(int offset, KContext.ScreenState ci, float maxValue, boolean negative, boolean isVertical) {
        // Shifting by one step starts the full effect a screen earlier or later than UP_TO_CENTER
        // and FROM_CENTER.
        if (this == BEFORE_CENTER) offset -= 1;
        if (this == AFTER_CENTER) offset += 1;
        float distance = getDistance(offset, ci, isVertical);

        if ((this == UP_TO_CENTER || this == BEFORE_CENTER) && distance <= 0) {
            return 100;
        } else if ((this == FROM_CENTER || this == AFTER_CENTER) && distance >= 0) {
            return 100;
        }

        // maxDistance is the span over which the amount falls from 100 to 0; step 1 with maxValue
        // 50 gives 2.
        float maxDistance = 0;
        if (isVertical) {
            maxDistance = ci.getStepYValue() * (100f / maxValue);
        } else {
            maxDistance = ci.getStepXValue() * (100f / maxValue);
        }


        float outValue = Math.min(maxDistance, Math.abs(distance));
        if (maxDistance == 0) {
            return 0;
        }
        // Distance 0.5 over maxDistance 2 gives 100 - 50 * 0.5 = 75; a negative distance flips the
        // sign unless negative is set.
        return (100-Math.min(100, (100f / maxDistance) * outValue)) * (!negative && distance < 0 ? -1 : 1);
    }

    public boolean isActive(int offset, KContext.ScreenState ci, boolean isVertical) {
        float distance = getDistance(offset, ci, isVertical);
        switch (this) {
            case CENTER:
                return true;
            case UP_TO_CENTER:
            case BEFORE_CENTER:
                return distance <= 0;
            case FROM_CENTER:
            case AFTER_CENTER:
                return distance >= 0;
        }
        return false;
    }

    @Override
    public String label(Context context) {
        return EnumLabels.getLabel(context, this);
    }
}
