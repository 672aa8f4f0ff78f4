/*
 * Chooses which screen index along one axis an animation treats as its center: the middle, the
 * first, the last, a fixed screen one to nine, or up to three steps either side of the middle.
 * getScreen reads the current screen state from the context and dispatches to the X or Y helper,
 * and label builds numbered texts for screen and offset constants.
 */
package org.lansaza.lib.options;

import android.content.Context;

import java.util.IllegalFormatException;

import org.lansaza.lib.AppLog;
import org.lansaza.lib.KContext;
import org.lansaza.lib.utils.EnumLabels;
import org.lansaza.lib.utils.Labeled;

import resources.AppResources;

public enum AnimationCenter implements Labeled {
    CENTER,
    FIRST,
    LAST,
    SCREEN1,
    SCREEN2,
    SCREEN3,
    SCREEN4,
    SCREEN5,
    SCREEN6,
    SCREEN7,
    SCREEN8,
    SCREEN9,
    CENTER_M1,
    CENTER_M2,
    CENTER_M3,
    CENTER_P1,
    CENTER_P2,
    CENTER_P3;
    private static final String TAG = AppLog.tagFor(AnimationCenter.class);
    /**
     * Cache of the number parsed from the constant's name; -1 means not parsed yet. Enum constants
     * are shared, so the value persists across calls.
     */
    private int mAsInteger = -1;

    /**
     * Offsets from the middle are clamped: half count 2 makes CENTER_M3 give max(0, -1) = 0, and
     * count 4 makes CENTER_P3 give min(4, 5) = 4. LAST returns the count value itself.
     */
    private int getXScreen(KContext kContext, KContext.ScreenState currScreen) {
        switch (this) {
            case CENTER:
                return currScreen.getHalfCountX();
            case FIRST:
                return 0;
            case LAST:
                return currScreen.getCountXValue();
            case CENTER_M1:
                return Math.max(0, currScreen.getHalfCountX() - 1);
            case CENTER_M2:
                return Math.max(0, currScreen.getHalfCountX() - 2);
            case CENTER_M3:
                return Math.max(0, currScreen.getHalfCountX() - 3);
            case CENTER_P1:
                return Math.min(currScreen.getCountXValue(), currScreen.getHalfCountX() + 1);
            case CENTER_P2:
                return Math.min(currScreen.getCountXValue(), currScreen.getHalfCountX() + 2);
            case CENTER_P3:
                return Math.min(currScreen.getCountXValue(), currScreen.getHalfCountX() + 3);
            default:
                // Only SCREEN constants reach here, as every other constant has its own case;
                // SCREEN3 parses to 3 and yields index 2.
                return toInteger() - 1;
        }
    }

    private int getYScreen(KContext kContext, KContext.ScreenState currScreen) {
        switch (this) {
            case CENTER:
                return currScreen.getHalfCountY();
            case FIRST:
                return 0;
            case LAST:
                return currScreen.getCountYValue();
            case CENTER_M1:
                return Math.max(0, currScreen.getHalfCountY() - 1);
            case CENTER_M2:
                return Math.max(0, currScreen.getHalfCountY() - 2);
            case CENTER_M3:
                return Math.max(0, currScreen.getHalfCountY() - 3);
            case CENTER_P1:
                return Math.min(currScreen.getCountYValue(), currScreen.getHalfCountY() + 1);
            case CENTER_P2:
                return Math.min(currScreen.getCountYValue(), currScreen.getHalfCountY() + 2);
            case CENTER_P3:
                return Math.min(currScreen.getCountYValue(), currScreen.getHalfCountY() + 3);
            default:
                return toInteger() - 1;
        }
    }

    private int toInteger() {
        if (mAsInteger < 0) {
            String name = toString();
            if (name.startsWith("SCREEN")) {
                // Takes only the final character, which covers SCREEN1 to SCREEN9; other names
                // cache 1.
                mAsInteger = Integer.parseInt(name.substring(name.length() - 1));
            } else {
                mAsInteger = 1;
            }
        }
        return mAsInteger;
    }

    /**
     * The context is passed on, but the helpers read only the screen state taken from it.
     */
    public int getScreen(KContext kContext, boolean isVertical) {
        return isVertical ? this.getYScreen(kContext, kContext.getScreenState()) :
                this.getXScreen(kContext, kContext.getScreenState());
    }

    @Override
    public String label(Context context) {
        // CENTER_P2 strips its prefix to "2" and formats the plus string with 2; SCREEN5 formats
        // the screen string with 5.
        String name = toString();
        try {
            if (name.startsWith("SCREEN")) {
                return context.getString(AppResources.StringResources.option_animationcenter_screen, this.toInteger());
            } else if (name.startsWith("CENTER_P")) {
                return context.getString(AppResources.StringResources.option_animationcenter_center_plus,
                        Integer.parseInt(name.replace("CENTER_P", "")));
            } else if (name.startsWith("CENTER_M")) {
                return context.getString(AppResources.StringResources.option_animationcenter_center_minus,
                        Integer.parseInt(name.replace("CENTER_M", "")));
            }
            return EnumLabels.getLabel(context, this);
        } catch (IllegalFormatException e) {
            AppLog.warn(TAG, "Unable to traslate string: " + e.getMessage());
            return name;
        }
    }
}
